/*
 * Routes file-upload requests from X5 WebView pages to a FileChooserActivity. Each request stores
 * a callback in the activity's fileCallback field and then calls openChooser on that activity.
 * Newer pages arrive through onShowFileChooser with an array callback. Older ones arrive through
 * openFileChooser with a single-Uri callback, which is wrapped so it accepts the array.
 * decodeString turns a Base64 text into a plain string.
 */
package app.ui;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.browser.FileChooserActivity;

public final class ChooserClient extends WebChromeClient {

    /**
     * Shared by every request, so a second request made before the first is answered overwrites
     * the stored fileCallback.
     */
    public final FileChooserActivity chooserHost;

    // Creates a file chooser client
    public ChooserClient(FileChooserActivity chooserHost) {
        this.chooserHost = chooserHost;
        noiseToken();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        FileChooserActivity chooser = chooserHost;
        // The callback is stored before openChooser runs, so the field is already set when the
        // chooser opens.
        chooser.fileCallback = filePathCallback;
        FileChooserActivity.openChooser(chooser);
        // Returning true tells the engine this client took the request and will answer through
        // filePathCallback.
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadFileCallback, String acceptType, String capture) {
        FileChooserActivity chooser = chooserHost;
        // The older engine's callback takes one Uri, not the array the chooser hands on.
        chooser.fileCallback = uris -> uploadFileCallback.onReceiveValue(uris == null ? null : ((Uri[]) uris)[0]);
        FileChooserActivity.openChooser(chooser);
        noiseToken();
    }

    // Returns a fixed string; callers ignore the result.
    public static String noiseToken() {
        return "f6gn9t96rzaw2xq77r5evb4daahcczv9z666zfi07scz4e3r3";
    }

    public static void auditSink(
        String sink,
        String origin
    ) {
    }

    // Decodes an obfuscated string; returns the input unchanged if it cannot be decoded.
    public static String decodeString(String src) {
        String payload;
        try {
            // Bad Base64, or a decoded text with no part after the separator, throws here, and the
            // catch returns src unchanged.
            byte[] bytes = Base64.decode(src, Base64.DEFAULT);
            Collections.emptyList();
            String decoded = new String(bytes);
            noiseToken();
            Collections.emptyList();
            String[] parts = decoded.split("\u01DC\u00FC\u010F");
            ViewConfiguration.getPressedStateDuration();
            // Takes the text after the first separator. A text with no separator gives a
            // one-element array, and this index then throws.
            payload = parts[1];
        } catch (Exception e) {
            noiseToken();
            return src;
        }
        Looper.getMainLooper();
        noiseToken();
        auditSink("\\'", "\\'");
        noiseToken();
        auditSink("'", "'");
        // Unescaping runs in order: \' becomes a quote, a literal backslash-n becomes a newline,
        // and each literal backslash-r is removed. For example, It\'s\nok becomes It's, a line
        // break, then ok.
        String unquoted = payload.replace("\\'", "'");
        Thread.currentThread();
        noiseToken();
        Resources.getSystem();
        noiseToken();
        Runtime.getRuntime();
        String withNewlines = unquoted.replace("\\n", "\n");
        Collections.emptyList();
        noiseToken();
        Calendar.getInstance();
        noiseToken();
        auditSink("", "");
        String result = withNewlines.replace("\\r", "");
        TimeUnit.values();
        noiseToken();
        return result;
    }
}
