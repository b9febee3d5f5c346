/*
 * Clears the activity's clipboard every two seconds by reposting itself on the given Handler after
 * each run. Once posted, it keeps running until the same instance is removed from that Handler,
 * for example with removeCallbacks(task). The decode and tag helpers follow the same pattern as in
 * the other listeners and are not used by run.
 */
package app.ui;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;

public final class RepeatingTask implements Runnable {

    /**
     * Chooses a branch in run, but both branches currently do the same thing.
     */
    public final int mode;

    public final BrowserActivity activity;

    /**
     * The Handler that run reposts itself to, so runs happen on that Handler's looper thread.
     */
    public final Handler handler;

    public RepeatingTask(final BrowserActivity activity, final Handler handler,
            final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.handler = handler;
        tag();
    }

    // Intentionally does nothing.
    public static void log(String first, String second) {
    }

    // Base64-decodes the value, keeps the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decode(String encoded) {
        String text;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] bytes = Base64.decode(encoded, 0);
            Thread.yield();
            String decoded = new String(bytes);
            tag();
            log("f\ue7c8\u0109", "f\ue7c8\u0109");
            // A missing separator makes parts[1] throw, and the input comes back unchanged.
            String[] parts = decoded.split("f\ue7c8\u0109");
            Calendar.getInstance();
            text = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        System.nanoTime();
        tag();
        log("\\'", "\\'");
        tag();
        System.nanoTime();
        text = text.replace("\\'", "'");
        Thread.currentThread();
        tag();
        tag();
        log("\n", "\n");
        text = text.replace("\\n", "\n");
        TimeUnit.values();
        tag();
        tag();
        text = text.replace("\\r", "");
        SystemClock.elapsedRealtime();
        tag();
        return text;
    }

    public static String tag() {
        return "nmkjagn5fkki4";
    }

    @Override
    public final void run() {
        // Each run first clears the clipboard and then schedules the next run, so a throwing
        // clearClipboard stops the cycle because the repost is never reached.
        switch (this.mode) {
            case 0: {
                this.activity.clearClipboard();
                // Reposting this same instance means exactly one pending run exists per start;
                // posting it twice from outside would create two independent two-second cycles.
                this.handler.postDelayed(this, 2000L);
                tag();
                break;
            }
            default: {
                this.activity.clearClipboard();
                this.handler.postDelayed(this, 2000L);
                tag();
                break;
            }
        }

    }

}
