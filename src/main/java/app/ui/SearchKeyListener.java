/*
 * Handles Enter presses in a view by passing the host's URL field text to its handleUrlInput, and
 * offers a static decoder that turns Base64 text into a string, keeps the piece after a fixed
 * separator, and unescapes it.
 */
package app.ui;

import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Locale;

import app.browser.BrowserActivity;

/**
 * Loads the text of the URL field when Enter is pressed.
 */
public final class SearchKeyListener implements View.OnKeyListener {

    public final BrowserActivity host;

    public SearchKeyListener(BrowserActivity host) {
        this.host = host;
        demo();
    }

    @Override
    public final boolean onKey(View v, int k, KeyEvent ev) {
        // Acting only on ACTION_DOWN runs the load once per press instead of again on key up.
        if (k == KeyEvent.KEYCODE_ENTER && ev.getAction() == KeyEvent.ACTION_DOWN) {
            host.handleUrlInput(host.urlInput.getText().toString());
        }
        // Returning false leaves the event unconsumed, so the view's own key handling still runs.
        return false;
    }

    public static String demo() {
        return "lxotcczt9b78pght";
    }

    public static void logPair(String a, String b) { }

    public static String decodeText(String encodedData) {
        String decoded;
        try {
            ViewConfiguration.getLongPressTimeout();
            // Bad Base64, or fewer than two separator pieces at parts[1], throws into the catch,
            // which returns the input unchanged.
            byte[] data = Base64.decode(encodedData, 0);
            SystemClock.uptimeMillis();
            String text = new String(data);
            demo();
            logPair("\u01d4c\u0115", "\u01d4c\u0115");
            String[] parts = text.split("\u01d4c\u0115");
            SystemClock.elapsedRealtime();
            decoded = parts[1];
        } catch (Exception e) {
            demo();
            return encodedData;
        }
        demo();
        ViewConfiguration.getPressedStateDuration();
        demo();
        Collections.emptySet();
        decoded = decoded.replace("\\'", "'");
        Locale.getDefault();
        demo();
        logPair("\\n", "\\n");
        demo();
        VelocityTracker.obtain();
        // Turns the two-character sequence backslash-n into a real newline; the later step deletes
        // backslash-r sequences rather than converting them.
        decoded = decoded.replace("\\n", "\n");
        System.currentTimeMillis();
        demo();
        logPair("\\r", "\\r");
        demo();
        Resources.getSystem();
        decoded = decoded.replace("\\r", "");
        demo();
        return decoded;
    }
}
