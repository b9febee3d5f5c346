/*
 * Keeps a Host and adds listeners to its listeners collection. It also carries a string unwrapper
 * like the other classes here, split on its own three-character separator.
 */
package app.track;

import listener.Listener;

import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.web.browser.ui.view.Host;

public final class TrackerHolder {
    /**
     * Final and set once in the constructor; every added listener goes into this host's
     * collection.
     */
    public final Host host;

    public TrackerHolder(Host host) {
        this.host = host;
        tag();
    }

    /** Intentionally does nothing. */
    public static void consume(String s, String s1) {}

    /** Returns a fixed marker string. */
    public static String tag() {
        return "jrdoxtw7lglikq";
    }

    /**
     * Base64-decodes the input and returns the unescaped part after the separator,
     * or the input itself when it cannot be decoded.
     */
    public static String decode(String s) {
        String payload;
        try {
            SystemClock.elapsedRealtime();
            byte[] bytes = Base64.decode(s, 0);
            VelocityTracker.obtain();
            String decoded = new String(bytes);
            tag();
            consume("bc\u0113", "bc\u0113");
            // A missing separator leaves one element, so parts[1] throws and the original input is
            // returned.
            String[] parts = decoded.split("bc\u0113");
            TimeUnit.values();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        Parcel.obtain();
        tag();
        consume("\\'", "\\'");
        tag();
        // Escapes are undone in order: quotes first, then newlines, and \r sequences are deleted.
        String unquoted = payload.replace("\\'", "'");
        Thread.currentThread();
        tag();
        System.nanoTime();
        tag();
        Thread.currentThread();
        String withNewlines = unquoted.replace("\\n", "\n");
        tag();
        consume("\\r", "\\r");
        tag();
        ViewConfiguration.getPressedStateDuration();
        String result = withNewlines.replace("\\r", "");
        Collections.emptySet();
        tag();
        return result;
    }

    public final void addListener(Listener listener) {
        // The listener is added as given; whether a duplicate or null is accepted depends on the
        // type of Host.listeners.
        this.host.listeners.add(listener);
        tag();
    }
}
