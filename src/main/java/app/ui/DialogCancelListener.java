/*
 * Cancelling the dialog this listener is attached to tells the activity to cancel its pending file
 * chooser. The static decode and tag helpers mirror those in the other listeners and are not used
 * by onCancel itself.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {

    /**
     * The activity whose file chooser is cancelled; set once and never replaced.
     */
    public final BrowserActivity activity;

    public DialogCancelListener(final BrowserActivity activity) {
        this.activity = activity;
        tag();
    }

    // Intentionally does nothing.
    public static void log(String first, String second) {
    }

    public static String tag() {
        return "dw659ui85n";
    }

    // Base64-decodes the value, keeps the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decode(String encoded) {
        String text;
        try {
            SystemClock.elapsedRealtime();
            byte[] bytes = Base64.decode(encoded, 0);
            TimeUnit.values();
            String decoded = new String(bytes);
            tag();
            Calendar.getInstance();
            // The separator differs from the other classes' decode helpers, so strings are not
            // interchangeable between them; a missing separator makes parts[1] throw, and the
            // input comes back unchanged.
            String[] parts = decoded.split("\u01d6c\u0109");
            Parcel.obtain();
            text = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        tag();
        log("\\'", "\\'");
        tag();
        Thread.yield();
        text = text.replace("\\'", "'");
        System.currentTimeMillis();
        tag();
        Locale.getDefault();
        tag();
        Collections.emptyList();
        text = text.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        tag();
        Thread.currentThread();
        tag();
        VelocityTracker.obtain();
        text = text.replace("\\r", "");
        Looper.getMainLooper();
        tag();
        return text;
    }

    @Override
    public final void onCancel(final DialogInterface dialog) {
        // Runs whenever the dialog is cancelled, for example by the back key or an outside touch,
        // but not when it is dismissed through a button.
        this.activity.cancelFileChooser();
        tag();
    }

}
