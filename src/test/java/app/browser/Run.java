/*
 * Helpers shared by the browser tests. browser builds and starts BrowserActivity and clicks
 * through the agreement, and until pumps the main looper while other threads finish their work.
 * Callers use until whenever a result is made on another thread and then posted back to the main
 * thread.
 */
package app.browser;

import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.function.BooleanSupplier;

import app.web.browser.R;

/** Starts the browser as a first run does, past the agreement, and waits on its main looper. */
public final class Run {
    public static BrowserActivity browser() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // The click runs synchronously, so the returned activity is already past the agreement
        // screen.
        activity.findViewById(R.id.agree_button).performClick();
        return activity;
    }

    /** Runs the main looper until the condition holds, and once more; fails after 10 s. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs every task posted so far, so results that worker threads posted can land
            // before the check.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                // This second idle also runs tasks that were queued by the step that made the
                // condition true, before the caller asserts.
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives worker threads, which the looper does not drive, time to make
            // progress.
            Thread.sleep(5);
        }
    }
}
