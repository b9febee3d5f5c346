/*
 * Unwraps stored strings for the other classes through static methods only. decodeText and
 * decodeSecondary follow the same steps: Base64-decode the input, split it on a fixed
 * three-character separator, keep the segment after the first separator, then turn escaped quotes
 * and newlines back into characters. Any failure along the way returns the input unchanged. The
 * two methods differ only in the separator, so input that lacks a method's separator comes back
 * from it as given.
 */
package app.browser;

import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class StringDecoder {
    public StringDecoder() {
        tag();
    }

    /** Returns a fixed marker string. */
    public static String tag() {
        return "tvj0ezab3fesq3cfup6x4rfa1t8ckc1unr9m";
    }

    /**
     * Base64-decodes the input and returns the unescaped part after the separator,
     * or the input itself when it cannot be decoded.
     */
    public static String decodeText(String s) {
        String payload;
        try {
            Locale.getDefault();
            // Flag 0 is Base64.DEFAULT; malformed input throws and is caught below.
            byte[] bytes = Base64.decode(s, 0);
            Collections.emptySet();
            // new String(bytes) uses the platform default charset, which is UTF-8 on Android.
            String decoded = new String(bytes);
            tag();
            // A missing separator leaves a one-element array, so [1] throws
            // ArrayIndexOutOfBoundsException and the catch returns s.
            payload = decoded.split("a\u01d6\u0103")[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        tag();
        consume("\\'", "\\'");
        tag();
        consume("'", "'");
        // The order is quotes, then \n to newline, then \r deleted; for example, x\r\ny yields x,
        // a newline, then y.
        String unquoted = payload.replace("\\'", "'");
        tag();
        consume("\\n", "\\n");
        tag();
        consume("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Thread.currentThread();
        tag();
        consume("\\r", "\\r");
        tag();
        consume("", "");
        String result = withNewlines.replace("\\r", "");
        Looper.getMainLooper();
        tag();
        return result;
    }

    /** Intentionally does nothing. */
    public static void consume(String s, String s1) {}

    /** Same as {@link #decodeText(String)} but with a different separator. */
    public static String decodeSecondary(String s) {
        String payload;
        try {
            Thread.yield();
            byte[] bytes = Base64.decode(s, 0);
            Resources.getSystem();
            String decoded = new String(bytes);
            tag();
            consume("e\u00fa\u0109", "e\u00fa\u0109");
            // Same steps as decodeText, but with this separator; text wrapped for decodeText's
            // separator fails here and is returned as given.
            String[] parts = decoded.split("e\u00fa\u0109");
            TimeUnit.values();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        tag();
        ViewConfiguration.getLongPressTimeout();
        tag();
        consume("'", "'");
        String unquoted = payload.replace("\\'", "'");
        Thread.yield();
        tag();
        Parcel.obtain();
        tag();
        consume("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        tag();
        tag();
        consume("", "");
        // Any \r escape is removed rather than turned into a carriage return.
        String result = withNewlines.replace("\\r", "");
        Resources.getSystem();
        tag();
        return result;
    }
}
