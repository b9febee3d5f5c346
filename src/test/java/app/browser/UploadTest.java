/*
 * Tests BrowserActivity's upload menu on both engines, chosen through the static AppConfig.useX5,
 * which restore sets back to true after each test. pageAsksForFile starts the browser and makes
 * the page ask for a file, and the browser then shows an alert menu. choose clicks a menu item,
 * takes the activity that item started and answers it. Item 0 starts a camera capture with request
 * code 11, while items 1 and 2 start a picker with request code 10000. received gathers every
 * answer given to the page: arrays from onShowFileChooser and single Uris from openFileChooser.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.AppConfig;

/** A page's file input gets a camera photo or a picked file through showUploadMenu. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * A single picked-file result reused by several tests; the page should receive its data Uri.
     */
    private static final Intent PICKED = new Intent().setData(Uri.parse("content://files/1"));
    private final List<Object> received = new ArrayList<>();

    @After
    public void restore() {
        // useX5 is static, so a test run with false would otherwise carry that value into the next
        // test.
        AppConfig.useX5 = true;
    }

    private BrowserActivity pageAsksForFile(boolean x5) {
        AppConfig.useX5 = x5;
        BrowserActivity activity = Run.browser();
        if (x5) {
            activity.x5WebView.getWebChromeClient().onShowFileChooser(activity.x5WebView, received::add, null);
        } else {
            // The callback of the system view's chrome client is reached through the view's
            // shadow, while the X5 view exposes its client directly.
            shadowOf(activity.fallbackWebView).getWebChromeClient()
                    .onShowFileChooser(activity.fallbackWebView, received::add, null);
        }
        return activity;
    }

    /** Chooses a menu item and answers the activity it starts; returns the request code. */
    private int choose(BrowserActivity activity, int item, int result, Intent data) {
        // The menu is the latest alert dialog, and clicking an item starts the matching activity
        // for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, result, data);
        return started.requestCode;
    }

    private void pickedFileReachesPageOnce(boolean x5) {
        BrowserActivity activity = pageAsksForFile(x5);
        assertEquals(10000, choose(activity, 2, Activity.RESULT_OK, PICKED));
        // The same result is delivered again with the same request code, yet the page must still
        // hold only one array, so the callback is spent after its first answer.
        shadowOf(activity).callOnActivityResult(10000, Activity.RESULT_OK, PICKED);
        assertEquals(1, received.size());
        assertArrayEquals(new Uri[]{PICKED.getData()}, (Uri[]) received.get(0));
    }

    @Test
    public void pickedFileReachesX5PageOnce() {
        pickedFileReachesPageOnce(true);
    }

    @Test
    public void pickedFileReachesSystemPageOnce() {
        pickedFileReachesPageOnce(false);
    }

    @Test
    public void cameraPhotoReachesPageAsTheKeptAddress() {
        BrowserActivity activity = pageAsksForFile(true);
        // The camera item returns null data, so the page gets the Uri the activity kept before the
        // capture rather than one taken from the result.
        assertEquals(11, choose(activity, 0, Activity.RESULT_OK, null));
        assertEquals("content", activity.cameraImageUri.getScheme());
        // The kept Uri is a content Uri whose path lies directly in the app's files directory.
        assertEquals(activity.getFilesDir().getPath(), new File(activity.cameraImageUri.getPath()).getParent());
        assertArrayEquals(new Uri[]{activity.cameraImageUri}, (Uri[]) received.get(0));
    }

    @Test
    public void openFileChooserGetsOneAddress() {
        BrowserActivity activity = Run.browser();
        ((app.webview.ChromeClient) activity.x5WebView.getWebChromeClient()).openFileChooser(received::add, "", "");
        assertEquals(10000, choose(activity, 1, Activity.RESULT_OK, PICKED));
        assertEquals(List.of(PICKED.getData()), received);
    }

    @Test
    public void cancellingTheMenuOrThePickerGivesNull() {
        BrowserActivity activity = pageAsksForFile(false);
        // Cancelling the menu itself must answer the page with null, and idling lets the cancel
        // handling run.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // A second request after the first was answered, followed by a cancelled picker, gives a
        // second null, so received ends as [null, null].
        shadowOf(activity.fallbackWebView).getWebChromeClient()
                .onShowFileChooser(activity.fallbackWebView, received::add, null);
        choose(activity, 1, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(null, null), received);
    }
}
