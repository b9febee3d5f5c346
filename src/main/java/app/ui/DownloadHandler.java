/*
 * Receives download requests from the WebView. For each one it builds an ActionTask from this
 * handler, the value 3 and the URL, and hands that task to the executor returned by
 * AppUtils.getCallback(). The user agent, content disposition, MIME type and content length are
 * not passed on. decodeString turns a Base64 text into a plain string using its own separator.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.dispatch.ActionTask;
import app.update.AppUtils;

/**
 * Handles download requests from WebView by delegating to AppUtils.getCallback().
 */
public final class DownloadHandler implements DownloadListener {

    /**
     * Available to the ActionTask through the handler reference passed in onDownloadStart.
     */
    public final BrowserActivity controller;

    // Creates a download handler
    public DownloadHandler(BrowserActivity controller) {
        this.controller = controller;
        noiseToken();
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent,
                                final String contentDisposition, final String mimeType,
                                final long contentLength) {
        // Only the URL leaves this method. Passing this lets the task reach controller.
        AppUtils.getCallback().execute(new ActionTask(this, 3, url));
        noiseToken();
    }

    // Returns a fixed string; callers ignore the result.
    public static String noiseToken() {
        return "w68cy3gi2em24j5tg2";
    }

    public static void dispatchEvent(
        String eventName,
        String handler
    ) {
    }

    // Decodes an obfuscated string; returns the input unchanged if it cannot be decoded.
    public static String decodeString(String src) {
        String payload;
        try {
            ViewConfiguration.getLongPressTimeout();
            // Any failure in decoding or splitting drops to the catch, which returns src
            // unchanged.
            byte[] bytes = Base64.decode(src, Base64.DEFAULT);
            Resources.getSystem();
            String decoded = new String(bytes);
            noiseToken();
            Locale.getDefault();
            String[] parts = decoded.split("\u01d8\u01d6\u010d");
            Looper.getMainLooper();
            // The payload is the part after the first separator, and it must exist.
            payload = parts[1];
        } catch (Exception e) {
            noiseToken();
            return src;
        }
        Collections.emptyList();
        noiseToken();
        Thread.currentThread();
        noiseToken();
        dispatchEvent("'", "'");
        // The payload is unescaped in three passes: \' becomes a quote, a literal backslash-n
        // becomes a newline, and a literal backslash-r is removed. For example, x\ny\r becomes x,
        // a line break, then y.
        String unquoted = payload.replace("\\'", "'");
        noiseToken();
        dispatchEvent("\\n", "\\n");
        noiseToken();
        dispatchEvent("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        noiseToken();
        dispatchEvent("\\r", "\\r");
        noiseToken();
        TimeUnit.values();
        String result = withNewlines.replace("\\r", "");
        Parcel.obtain();
        noiseToken();
        return result;
    }
}
