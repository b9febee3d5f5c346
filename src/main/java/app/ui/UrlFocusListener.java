/*
 * Reacts to focus changes. With type 0 the target is a BrowserActivity, and the listener drives
 * its urlInput. Gaining focus clears the field once a page URL exists; losing focus shows the
 * current page title, cut to 14 characters plus "...", and then hides the soft keyboard. Any other
 * type treats the target as a SearchView and forwards the event to the listener held in its K
 * field.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;

import java.util.Collections;
import java.util.Locale;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.browser.touch.TouchWebView;

public final class UrlFocusListener implements View.OnFocusChangeListener {
    /**
     * 0 for a BrowserActivity target, any other value for a SearchView.
     */
    public final int type;
    /**
     * Cast in onFocusChange to the class that type selects; a wrong pairing throws
     * ClassCastException.
     */
    public final KeyEvent.Callback target;

    public UrlFocusListener(KeyEvent.Callback target, int type) {
        this.type = type;
        this.target = target;
        tag();
    }

    public static void ignore(String first, String second) {}

    /**
     * Base64-decodes the input, takes the part after the delimiter and unescapes quotes,
     * newlines and carriage returns. Returns the input unchanged if it cannot be decoded.
     */
    public static String decode(String encoded) {
        String value;
        try {
            Thread.yield();
            byte[] bytes = Base64.decode(encoded, 0);
            String text = new String(bytes);
            tag();
            Resources.getSystem();
            // parts[1] is the text after the first delimiter, up to the next one; when the
            // delimiter is absent, parts[1] throws and the input is returned.
            String[] parts = text.split("a\u00fa\u0103");
            SystemClock.uptimeMillis();
            value = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Resources.getSystem();
        tag();
        ignore("\\'", "\\'");
        tag();
        SystemClock.elapsedRealtime();
        String unquoted = value.replace("\\'", "'");
        Thread.currentThread();
        tag();
        ignore("\\n", "\\n");
        tag();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Collections.emptySet();
        tag();
        Collections.emptySet();
        tag();
        ignore("", "");
        String result = withNewlines.replace("\\r", "");
        System.currentTimeMillis();
        tag();
        return result;
    }

    public static String tag() {
        return "erf9axwwrl005j8okx";
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (type) {
            case 0: {
                BrowserActivity browserActivity = (BrowserActivity) this.target;
                ViewGroup webView = browserActivity.currentWebView;
                // With no current web view, focus changes leave urlInput untouched.
                if (webView != null) {
                    if (hasFocus) {
                        // A current TouchWebView means x5WebView is read, otherwise
                        // fallbackWebView.
                        String url = webView instanceof TouchWebView ? browserActivity.x5WebView.getUrl() : browserActivity.fallbackWebView.getUrl();
                        // A null URL means no page has loaded, and the field keeps its text.
                        if (url != null) {
                            tag();
                            ignore("", "");
                            browserActivity.urlInput.setText("");
                        }
                    } else {
                        String title=webView instanceof TouchWebView? browserActivity.x5WebView.getTitle():browserActivity.fallbackWebView.getTitle();

                        // For example, the 16-character title "ABCDEFGHIJKLMNOP" shows as
                        // "ABCDEFGHIJKLMN..."; titles of 14 characters or fewer, and null, are set
                        // as they are.
                        if(title!=null && title.length()>14){
                            String shortTitle = String.valueOf(title.subSequence(0, 14));
                            tag();
                            Locale.getDefault();
                            browserActivity.urlInput.setText(shortTitle + "...");
                        }else{
                            browserActivity.urlInput.setText(title);
                        }
                        tag();
                        Looper.getMainLooper();
                        ((InputMethodManager) browserActivity.getSystemService(StringDecoder.decodeText(decode("x5zHmsSFYcO6xIN4NXBqeElGaHg1YkVnMmx1Y0hWMFgyMWxkR2h2WkdISGxzU0RZc2VVeElNPWHDusSDYmLEhQ==")))).hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                tag();

                break;
            }
            default: {
                SearchView searchView = (SearchView) this.target;
                View.OnFocusChangeListener onFocusChangeListener = searchView.K;
                if (onFocusChangeListener != null) {
                    // Passes the SearchView, not the child view whose focus changed, as the
                    // source.
                    onFocusChangeListener.onFocusChange(searchView, hasFocus);
                }
                tag();

                break;
            }
        }
    }
}
