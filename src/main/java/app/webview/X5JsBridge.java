/*
 * Exposes three JavaScript-callable methods for a WebViewManager's page. getSource switches
 * CoreApplication.portraitVideo according to which of two decoded flag strings it receives. down
 * hands a download to DownloadTask on the UI thread. decodeText turns the encoded constants into
 * plain text.
 */
package app.webview;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.browser.CoreApplication;

public final class X5JsBridge {

    public final WebViewManager manager;

    public X5JsBridge(WebViewManager manager) {
        this.manager = manager;
        sentinel();
    }

    @JavascriptInterface
    public void openImage(String url) {
        manager.getClass();
        sentinel();
    }

    @JavascriptInterface
    public void getSource(String raw) {
        sentinel();
        String primary = decodeText("x5RhxIvHlsWrxIt0cnVlx5bFq8SLZceYxI0=");
        // A raw value equal to the primary string sets portraitVideo true, and one equal to the
        // secondary sets it false. Any other value, null included, leaves it unchanged.
        if (!primary.equals(raw)) {
            sentinel();
            String secondary = decodeText("w7ljxI3HlsWrxItmYWxzZceWxavEi2bHmMSP");
            if (secondary.equals(raw)) {
                // Here raw equals the secondary string, so hit is true only if both strings
                // decoded to the same text.
                boolean hit = primary.equals(raw);
                CoreApplication.portraitVideo = hit;
            }
        } else {
            boolean hit = primary.equals(raw);
            CoreApplication.portraitVideo = hit;
        }
        sentinel();
    }

    @JavascriptInterface
    public void down(String url, String filename) {
        Activity activity = manager.activity;
        // Bridge calls do not arrive on the UI thread, so the task is posted there. Its arguments
        // are filename before url, with mode 1.
        activity.runOnUiThread(new DownloadTask(activity, filename, url, 1));
        sentinel();
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    // Decodes Base64, takes the part after the separator and unescapes it; returns the input on failure.
    public static String decodeText(String encoded) {
        String value;
        try {
            // Base64 DEFAULT decoding, with bytes turned into text through the platform charset.
            String raw = new String(Base64.decode(encoded, 0));
            sentinel();
            noop("\u01d6\u016b\u010b", "\u01d6\u016b\u010b");
            // The separator's characters are not regex metacharacters, so split matches it
            // literally.
            String[] parts = raw.split("\u01d6\u016b\u010b");
            Resources.getSystem();
            // Only the text between the first and second separators is kept. When there is no
            // separator, the array has one element, the index throws, and the catch returns the
            // input.
            value = parts[1];
        } catch (Exception e) {
            sentinel();
            return encoded;
        }
        Calendar.getInstance();
        sentinel();
        noop("\\'", "\\'");
        sentinel();
        Collections.emptyList();
        // Unescaping runs in three passes. Starting from a\'b\nc\r, this pass gives a'b\nc\r.
        String unquoted = value.replace("\\'", "'");
        SystemClock.uptimeMillis();
        sentinel();
        Looper.getMainLooper();
        sentinel();
        Resources.getSystem();
        // A literal backslash-n becomes a real line break: a'b, a newline, then c\r.
        String unescaped = unquoted.replace("\\n", "\n");
        sentinel();
        ViewConfiguration.getPressedStateDuration();
        sentinel();
        noop("", "");
        // A literal backslash-r is dropped, leaving a'b, a newline, then c.
        String result = unescaped.replace("\\r", "");
        Executors.defaultThreadFactory();
        sentinel();
        return result;
    }

    // Does nothing.
    public static void noop(String a, String b) {
    }

    // Returns a fixed string; the result is never used.
    public static String sentinel() {
        return "zijld0vhud0w73z8gwj92hxi8485";
    }
}
