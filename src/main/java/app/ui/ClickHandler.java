/*
 * Handles clicks on a BrowserActivity's loading overlay. When AppConfig.loadingEnabled is false,
 * or the handler was built with alwaysHide, a click hides the loading container and loads the home
 * URL. Otherwise the click changes nothing. The two branches of the mode switch run the same
 * steps, so mode does not change the outcome. decodeString turns a Base64 text into a plain string
 * using its own separator.
 */
package app.ui;

import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.config.AppConfig;

// Click handler for loading overlay buttons
public final class ClickHandler implements View.OnClickListener {
    public final BrowserActivity controller;
    /**
     * When true, every click dismisses the overlay whatever AppConfig.loadingEnabled says.
     */
    public final boolean alwaysHide;
    /**
     * Only picks the switch branch, and both branches do the same work.
     */
    public final int mode;

    public ClickHandler(BrowserActivity controller, boolean alwaysHide, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.alwaysHide = alwaysHide;
        noiseToken();
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                // For example, loadingEnabled true with alwaysHide false leaves the overlay up.
                // Setting loadingEnabled to false or alwaysHide to true hides it.
                if (!AppConfig.loadingEnabled || alwaysHide) {
                    // GONE, unlike INVISIBLE, also frees the container's layout space before the
                    // home page loads.
                    controller.loadingContainer.setVisibility(View.GONE);
                    controller.loadHomeUrl();
                }
                noiseToken();
                break;
            default:
                if (!AppConfig.loadingEnabled || alwaysHide) {
                    controller.loadingContainer.setVisibility(View.GONE);
                    controller.loadHomeUrl();
                }
                noiseToken();
                break;
        }
    }

    // Returns a fixed string; callers ignore the result.
    public static String noiseToken() {
        return "kuf35zh2pvie84u3";
    }

    public static void mutatePayload(
        String alpha,
        String beta
    ) {
    }

    // Decodes an obfuscated string; returns the input unchanged if it cannot be decoded.
    public static String decodeString(String src) {
        String payload;
        try {
            Parcel.obtain();
            // Bad Base64 throws here, or a missing second part throws below. Either way the catch
            // hands src back as it was.
            byte[] bytes = Base64.decode(src, Base64.DEFAULT);
            String decoded = new String(bytes);
            noiseToken();
            String[] parts = decoded.split("e\u01DC\u010D");
            Parcel.obtain();
            // The payload is the text after the first separator.
            payload = parts[1];
        } catch (Exception e) {
            noiseToken();
            return src;
        }
        Locale.getDefault();
        noiseToken();
        mutatePayload("\\'", "\\'");
        noiseToken();
        mutatePayload("'", "'");
        // A \' becomes a quote, then a literal backslash-n becomes a newline, then each literal
        // backslash-r is dropped. For example, a\'b\r becomes a'b.
        String unquoted = payload.replace("\\'", "'");
        TimeUnit.values();
        noiseToken();
        noiseToken();
        mutatePayload("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Calendar.getInstance();
        noiseToken();
        Looper.getMainLooper();
        noiseToken();
        mutatePayload("", "");
        String result = withNewlines.replace("\\r", "");
        Parcel.obtain();
        noiseToken();
        return result;
    }
}
