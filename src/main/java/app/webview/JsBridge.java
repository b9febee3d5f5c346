/*
 * Exposes three methods to page JavaScript through @JavascriptInterface, each reaching the app
 * through the shared WebViewController or global state. down hands a URL and file name to
 * DownloadTask on the UI thread. getSource sets the global portraitVideo flag from a string the
 * page sends, and openImage accepts a URL without acting on it.
 */
package app.webview;

import android.app.Activity;
import android.os.Parcel;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.browser.CoreApplication;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

public final class JsBridge {
    public final WebViewController host;

    public JsBridge(WebViewController host) {
        this.host = host;
        token();
    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        // JavascriptInterface methods run on a WebView background thread, so the task is posted to
        // the UI thread; arguments are swapped to DownloadTask's file-name-then-URL order, and
        // mode 0 picks its first branch.
        Activity activity = this.host.activity;
        DownloadTask task = new DownloadTask(activity, fileName, url, 0);
        activity.runOnUiThread(task);
        token();
    }

    @JavascriptInterface
    public void getSource(String source) {
        token();
        trace("w7nHlsSHZmXEh3RydWVmZcSHZGXEiQ==", "w7nHlsSHZmXEh3RydWVmZcSHZGXEiQ==");
        // Only two decoded values change the flag: the first sets portraitVideo true, the second
        // sets it false, and any other string leaves it unchanged.
        String enabledValue = decodeText("w7nHlsSHZmXEh3RydWVmZcSHZGXEiQ==");
        if (!enabledValue.equals(source)) {
            token();
            trace("xavHmMSJZmXEh2ZhbHNlZmXEh2NixIs=", "xavHmMSJZmXEh2ZhbHNlZmXEh2NixIs=");
            if (decodeText("xavHmMSJZmXEh2ZhbHNlZmXEh2NixIs=").equals(source)) {
                CoreApplication.portraitVideo = enabledValue.equals(source);
            }
        } else {
            CoreApplication.portraitVideo = enabledValue.equals(source);
        }

        token();
    }

    @JavascriptInterface
    public void openImage(String url) {
        // The URL is ignored.
        token();
    }

    /** Does nothing. */
    public static void trace(String first, String second) {
    }

    /**
     * Decodes a Base64 string, keeps the part after the separator and unescapes quotes and
     * line breaks. Returns the input unchanged if it cannot be decoded or has no separator.
     */
    public static String decodeText(String encoded) {
        String value;
        try {
            Collections.emptyList();
            byte[] bytes = Base64.decode(encoded, 0);
            Thread.yield();
            String decoded = new String(bytes);
            token();
            trace("fe\u0107", "fe\u0107");
            // Same decode, split and unescape steps as BrowserChromeClient.decodeText, only with a
            // different literal separator.
            String[] parts = decoded.split("fe\u0107");
            Executors.defaultThreadFactory();
            value = parts[1];
        } catch (Exception e) {
            token();
            return encoded;
        }

        token();
        trace("\\'", "\\'");
        token();
        Calendar.getInstance();
        value = value.replace("\\'", "'");
        System.currentTimeMillis();
        token();
        trace("\\n", "\\n");
        token();
        trace("\n", "\n");
        value = value.replace("\\n", "\n");
        Parcel.obtain();
        token();
        trace("\\r", "\\r");
        token();
        trace("", "");
        value = value.replace("\\r", "");
        token();
        return value;
    }

    /** Returns a fixed marker string. */
    public static String token() {
        return "n06o610qeexmb550jl2og5ic18";
    }
}
