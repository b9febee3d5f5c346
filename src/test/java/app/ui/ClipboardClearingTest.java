/*
 * Builds BrowserActivity with AppConfig.clearClipboard on and drives the main looper in simulated
 * time to find when the clipboard is emptied. It first polls in 10 ms steps to find when a
 * clearing happens. It then puts a clip back and checks that the clip survives 1980 ms but is gone
 * by 2000 ms. After the activity is destroyed, a clip must last 4 s, which shows the repeating
 * task was removed.
 */
package app.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.browser.BrowserActivity;
import app.config.AppConfig;

/** With AppConfig.clearClipboard, BrowserActivity's RepeatingTask empties the clipboard every 2 s. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardClearingTest {
    /**
     * Captured when the test instance is created, so restore puts back the value that was in place
     * before the test.
     */
    private final boolean clearClipboard = AppConfig.clearClipboard;

    @After
    public void restore() {
        AppConfig.clearClipboard = clearClipboard;
    }

    @Test
    public void emptiesTheClipboardEveryTwoSecondsUntilRemoved() {
        AppConfig.clearClipboard = true;
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        ClipboardManager clipboard = (ClipboardManager) controller.get().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "text"));
        // Steps 10 ms at a time, with a 2000 ms limit for the first clearing.
        for (int waited = 0; clipboard.hasPrimaryClip(); waited += 10) {
            assertTrue(waited < 2000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // cleared within the last 10 ms: the next clearing comes 2 s after it
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "text"));
        // The last clearing fell within 10 ms before the clip was set, so the next one falls
        // between 1990 and 2000 ms later: after this 1980 ms wait, but inside the 20 ms that
        // follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1980));
        assertTrue(clipboard.hasPrimaryClip());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse(clipboard.hasPrimaryClip());

        // With the activity destroyed, 4 s covers two periods, and the clip must outlast both.
        controller.pause().stop().destroy();
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "text"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(clipboard.hasPrimaryClip());
    }
}
