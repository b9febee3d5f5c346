/*
 * Shows a TouchWebView whose chrome client is a ChooserClient built with this activity, loads a
 * page whose URL is unwrapped from a stored string, and relays file picks between that page and
 * the system chooser. openChooser starts a chooser for an intent whose action and category are
 * unwrapped the same way, with request code 0. onActivityResult hands the pick to fileCallback and
 * clears it. fileCallback must be set before the result arrives, or the result is dropped. The
 * static decode here and StringDecoder.decodeText are chained so that each stored string is
 * unwrapped in two passes.
 */
package app.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import app.browser.touch.TouchWebView;
import app.ui.ChooserClient;
import app.web.browser.R;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Hosts a TouchWebView with a ChooserClient, and a picked file is delivered through
 * fileCallback.
 */
public class FileChooserActivity extends Activity {

    /**
     * Assigned in onCreate and destroyed in onDestroy, so it is null before onCreate has run.
     */
    public TouchWebView webView;
    /**
     * Holds the page's pending callback; onActivityResult delivers to it at most once and then
     * sets it to null.
     */
    public ValueCallback fileCallback;

    public FileChooserActivity() {
        tag();
    }

    /**
     * Static and takes the activity, so the result comes back to that activity's onActivityResult,
     * which only handles request code 0.
     */
    public static void openChooser(FileChooserActivity activity) {
        tag();
        consume("x5xmxInHlsWrxIl4NXJIbk1TVlljZVd4SU5oYm1SeWIybGtMbWx1ZEdWdWRDNWhZM1JwYjI0dVIwVlVYME5QVGxSRlRsUmh4NWJFZzhlWXc3bkVnUT09x5bFq8SJx5hjxIs=",
                "x5xmxInHlsWrxIl4NXJIbk1TVlljZVd4SU5oYm1SeWIybGtMbWx1ZEdWdWRDNWhZM1JwYjI0dVIwVlVYME5QVGxSRlRsUmh4NWJFZzhlWXc3bkVnUT09x5bFq8SJx5hjxIs=");
        // Two passes: decode strips this class's wrapper and escapes, then
        // StringDecoder.decodeText unwraps what is left using its own separator.
        String action = StringDecoder.decodeText(decode("x5xmxInHlsWrxIl4NXJIbk1TVlljZVd4SU5oYm1SeWIybGtMbWx1ZEdWdWRDNWhZM1JwYjI0dVIwVlVYME5QVGxSRlRsUmh4NWJFZzhlWXc3bkVnUT09x5bFq8SJx5hjxIs="));
        Intent intent = new Intent(action);
        tag();
        TimeUnit.values();
        intent.addCategory(StringDecoder.decodeText(decode("w7rDucSLx5bFq8SJeDV6RHZNU0RZY2VXeElOaGJtUnliMmxrTG1sdWRHVnVkQzVqWVhSbFoyOXllUzVQVUVWT1FVSk1SV0hIbHNTRFlzV3J4SU09x5bFq8SJ7p+Ix5zEjQ==")));
        tag();
        intent.setType("*/*");
        tag();
        System.nanoTime();
        // Request code 0 must match the check in onActivityResult, or the pick never reaches
        // fileCallback.
        activity.startActivityForResult(Intent.createChooser(intent,
                StringDecoder.decodeText(decode("xavDvMSNx5bFq8SJWThPNXhJVmh4NWJFZzNSbGMzUmh4NWJFZzJYRHVzU0bHlsWrxInHlMeWxI8="))),
                0);
        tag();
    }

    /**
     * Base64-decodes the input and returns the unescaped part after the separator,
     * or the input itself when it cannot be decoded.
     */
    public static String decode(String s) {
        String payload;
        try {
            // Flag 0 is Base64.DEFAULT; invalid Base64 throws IllegalArgumentException, which the
            // catch turns into returning the input unchanged.
            byte[] bytes = Base64.decode(s, 0);
            Looper.getMainLooper();
            String decoded = new String(bytes);
            tag();
            // split takes a regex, but these three characters have no special meaning in it. Only
            // the segment between the first and second separator is kept. With no separator, parts
            // has one element, parts[1] throws, and the input comes back unchanged.
            String[] parts = decoded.split("\u01d6\u016b\u0109");
            Resources.getSystem();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        Runtime.getRuntime();
        tag();
        consume("\\'", "\\'");
        tag();
        consume("'", "'");
        // Escapes are undone in a fixed order: backslash-quote becomes a quote, backslash-n
        // becomes a newline, and backslash-r is deleted. For example, a\'b\nc\r becomes a'b, a
        // newline, then c.
        String unquoted = payload.replace("\\'", "'");
        System.currentTimeMillis();
        tag();
        System.nanoTime();
        tag();
        Parcel.obtain();
        String withNewlines = unquoted.replace("\\n", "\n");
        Parcel.obtain();
        tag();
        Locale.getDefault();
        tag();
        ViewConfiguration.getLongPressTimeout();
        String result = withNewlines.replace("\\r", "");
        Collections.emptySet();
        tag();
        return result;
    }

    /** Returns a fixed marker string. */
    public static String tag() {
        return "pzhhdbgicj2k3spn6da750895e15u7doyqasw";
    }

    /** Intentionally does nothing. */
    public static void consume(String s, String s1) {}

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri uri;
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful pick (RESULT_OK) for request 0 is delivered; a cancelled chooser
        // answers the page with null.
        if (requestCode == 0 && this.fileCallback != null) {
            // A null intent or a non-OK result code gives a null uri.
            uri = intent != null && resultCode == RESULT_OK ? intent.getData() : null;
            // An OK result whose intent carries no data still sends a one-element array holding
            // null; any other result code sends null.
            this.fileCallback.onReceiveValue(resultCode == RESULT_OK ? new Uri[]{uri} : null);
            // Clearing it means a second result for the same request finds no callback and is
            // ignored.
            this.fileCallback = null;
        }
        tag();
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_file_chooser);
        this.webView = findViewById(R.id.chooser_web_view);
        // The chrome client is installed before loadUrl, so the page's first load already runs
        // under ChooserClient.
        this.webView.setWebChromeClient(new ChooserClient(this));
        WebView view = this.webView;
        tag();
        consume("w7pjxI/HlsWrxIl4YXRpeElkaHg1YkVnMlpwYkdVNkx5OHZZVzVrY205cFpGOWhjM05sZEM5M1pXSndZV2RsTDJacGJHVkRhRzl2YzJWeUxtaDBiV3hoeDViRWc4Tzg3cCtJeEljPceWxavEicO8x5rEkQ==",
                "w7pjxI/HlsWrxIl4YXRpeElkaHg1YkVnMlpwYkdVNkx5OHZZVzVrY205cFpGOWhjM05sZEM5M1pXSndZV2RsTDJacGJHVkRhRzl2YzJWeUxtaDBiV3hoeDViRWc4Tzg3cCtJeEljPceWxavEicO8x5rEkQ==");
        // The page URL is unwrapped in the same two passes as the strings in openChooser.
        view.loadUrl(StringDecoder.decodeText(decode("w7pjxI/HlsWrxIl4YXRpeElkaHg1YkVnMlpwYkdVNkx5OHZZVzVrY205cFpGOWhjM05sZEM5M1pXSndZV2RsTDJacGJHVkRhRzl2YzJWeUxtaDBiV3hoeDViRWc4Tzg3cCtJeEljPceWxavEicO8x5rEkQ==")));
        tag();
    }

    @Override
    public final void onDestroy() {
        WebView view = this.webView;
        // The guard covers the case where onCreate never assigned the view.
        if (view != null) {
            // The WebView is destroyed before super.onDestroy runs.
            view.destroy();
        }
        super.onDestroy();
        tag();
    }
}
