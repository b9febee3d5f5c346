/*
 * Saves a data address through the page bridge's down(url, fileName) on each engine. bridge() sets
 * AppConfig.useX5, launches the browser and returns down of X5JsBridge or JsBridge as a
 * BiConsumer, so one test body serves both. down() calls it on a separate thread, as script calls
 * arrive, then drains the main looper. A save is seen through the paths handed to
 * MediaScannerConnection and the toast; restore deletes those files and resets the engine flag.
 */
package app.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BiConsumer;

import app.browser.BrowserActivity;
import app.browser.Run;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.update.AppUtils;
import app.web.browser.R;

/** A page saves a data address through the JS bridges' down(url, fileName). */
@RunWith(RobolectricTestRunner.class)
public class DataAddressTest {
    /**
     * A text/plain payload whose saved bytes must equal "hello".
     */
    private static final String TEXT = "data:text/plain;base64,aGVsbG8=";
    private BrowserActivity activity;

    @After
    public void restore() {
        AppConfig.useX5 = true;
        // Deletes every file the scanner was told about, plus a.txt in the working directory, so
        // no saved file survives into another test.
        ShadowMediaScannerConnection.getSavedPaths().forEach(path -> new File(path).delete());
        new File("a.txt").delete();
    }

    /** The bridge the page's script reaches on the engine AppConfig picks. */
    private BiConsumer<String, String> bridge(boolean x5) {
        AppConfig.useX5 = x5;
        AppUtils.toast = null;
        activity = Run.browser();
        if (x5) {
            // The interface name is whatever the two decode helpers give; PageDialogsTest looks
            // the bridges up the same way.
            X5JsBridge bridge = (X5JsBridge) shadowOf((WebView) activity.x5WebView.getView()).getJavascriptInterface(
                    StringDecoder.decodeText(WebViewManager.decodeString("ZmTEi8eWx5bEiVlXWEVqMkhIbHNTRGFtRjJZVjl2WW1waHg1YkVnOE82eDVqRWtRPT3HlseWxIlix5zEiw==")));
            // Handing back a method reference hides which bridge class is in use.
            return bridge::down;
        }
        JsBridge bridge = (JsBridge) shadowOf(activity.fallbackWebView).getJavascriptInterface(
                StringDecoder.decodeText(WebViewController.decode("ZGbEk8eYY8SReDVyRHVzU0xZY2VXeElOcVlYWmhYMjlpYW1ISGxzU0RaY2VXeEkwPceYY8SRYWLEkw==")));
        return bridge::down;
    }

    /** Calls down() from another thread, as a page's script does. */
    private void down(BiConsumer<String, String> bridge, String url, String name) throws InterruptedException {
        // A fresh thread stands in for the script thread, so any work down() posts back to the
        // main thread stays queued until the idle below.
        Thread script = new Thread(() -> bridge.accept(url, name));
        script.start();
        // The wait is capped at 5 s so a hanging save cannot stall the test.
        script.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void savesThePayload(boolean x5) throws Exception {
        BiConsumer<String, String> bridge = bridge(x5);
        // Storage permission is granted before the call, so down() takes the saving path.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        down(bridge, TEXT, "a.txt");
        // Exactly one scanned path: one file written and announced.
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        File saved = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(saved.toPath()));
        // The folder and the path prefix are empty hidden strings: the shown path is the file name alone.
        assertEquals(activity.getString(R.string.saved_to, saved.getName()), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void systemPageSavesTheDataAddress() throws Exception {
        savesThePayload(false);
    }

    @Test
    public void x5PageSavesTheDataAddress() throws Exception {
        savesThePayload(true);
    }

    @Test
    public void withoutStoragePermissionItAsksAndSavesNothing() throws Exception {
        BiConsumer<String, String> bridge = bridge(false);
        ShadowActivity.PermissionsRequest before = shadowOf(activity).getLastRequestedPermission();
        down(bridge, TEXT, "a.txt");
        // A different request object than the one from launch shows down() asked again.
        assertNotSame(before, shadowOf(activity).getLastRequestedPermission());
        // It asks for the activity's whole permission list, not storage alone.
        assertArrayEquals(BrowserActivity.permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowToast.getLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    @Test
    public void unknownTypeOrNameWithoutExtensionIsRefused() throws Exception {
        BiConsumer<String, String> bridge = bridge(true);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The refusal text is the helpers' result for the empty input; both refusals must show
        // this same text.
        String refusal = StringDecoder.decodeText(DownloadTask.decodeText(""));
        // Unknown MIME type and an empty file name.
        down(bridge, "data:application/x-unknown;base64,aGVsbG8=", "");
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        // Clears the last toast so the next check cannot pass on the first refusal.
        ShadowToast.reset();
        // A known type still fails when the name has no extension.
        down(bridge, TEXT, "noext");
        assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }
}
