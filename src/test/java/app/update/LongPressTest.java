/*
 * Runs every test twice through ParameterizedRobolectricTestRunner, with useX5 true and false, and
 * long-presses whichever WebView the browser is using. press puts a fake hit test result on the
 * view's shadow and calls the long-click listener the activity installed, returning whether the
 * press was consumed. An image hit with storage permission shows a four-item menu: copy link,
 * download, share and cancel. Copying, saving and sharing finish asynchronously, so await keeps
 * idling the main looper until the result shows. restore stops the local server and resets the
 * static AppConfig flags that were captured when the instance was made.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.browser.BrowserActivity;
import app.browser.Run;
import app.config.AppConfig;
import app.web.browser.R;

/** Long press on the page, once per engine: the X5 view's TbsLongClickListener, the system view's SystemLongClickListener. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LongPressTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "useX5={0}")
    public static List<Object[]> engines() {
        // Each array is one set of constructor arguments, giving one run per engine.
        return Arrays.asList(new Object[]{true}, new Object[]{false});
    }

    private final boolean useX5;
    /**
     * These read the static flags when the instance is created, before the test changes them.
     */
    private final boolean menuEnabled = AppConfig.longClickMenuEnabled;
    private final boolean x5 = AppConfig.useX5;
    private HttpServer server;
    private BrowserActivity activity;

    public LongPressTest(boolean useX5) {
        this.useX5 = useX5;
    }

    @After
    public void restore() {
        AppConfig.longClickMenuEnabled = menuEnabled;
        AppConfig.useX5 = x5;
        if (server != null) {
            server.stop(0);
        }
    }

    private void start(boolean storage) {
        AppConfig.useX5 = useX5;
        if (storage) {
            // The permission is granted on the application before the browser starts.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity = Run.browser();
    }

    /** Long-presses the page in use over a hit of the given type, through the listener the activity set on it. */
    private boolean press(int type, String extra) {
        // For X5, getView returns the Android WebView beneath the wrapper.
        WebView page = useX5 ? (WebView) activity.x5WebView.getView() : activity.fallbackWebView;
        // The listener reads this hit test result, its type and its extra (the image URL), to
        // decide on the menu.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        return shadowOf(page).getOnLongClickListener().onLongClick(page);
    }

    private AlertDialog pressImageAndPick(String url, int item) {
        // IMAGE_TYPE opens the same menu as SRC_IMAGE_ANCHOR_TYPE, and the press must be consumed.
        assertTrue(press(WebView.HitTestResult.IMAGE_TYPE, url));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(item);
        return menu;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Unlike Run.until, this waits at most 5 s, steps every 10 ms and does no extra idle once
        // done.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void imageMenuCopiesSavesAndSharesTheImage() throws Exception {
        // Four bytes served as the image; the saved file must hold exactly these bytes.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G'};
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cat.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            // Closing the exchange ends the response.
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cat.png";
        start(true);

        assertTrue(press(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, url));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{activity.getString(R.string.tbs_copy_link_address),
                activity.getString(R.string.tbs_download_image), activity.getString(R.string.tbs_share_image),
                activity.getString(R.string.cancel)}, shadowOf(menu).getItems());
        shadowOf(menu).clickOnItem(0);
        // Picking an item closes the menu.
        assertFalse(menu.isShowing());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip arrives asynchronously, so the test waits for it.
        await(clipboard::hasPrimaryClip);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText());

        // The image is expected in the app's external Pictures folder under the URL's last path
        // segment.
        File saved = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "cat.png");
        try {
            pressImageAndPick(url, 1);
            // The saved_to string takes the path as its format argument.
            String report = String.format(activity.getString(R.string.saved_to), saved.getPath());
            await(() -> report.equals(ShadowToast.getTextOfLatestToast()));
            assertArrayEquals(png, Files.readAllBytes(saved.toPath()));

            pressImageAndPick(url, 2);
            Intent[] started = new Intent[1];
            // The single-element array lets the lambda keep the intent it took; only a chooser
            // action ends the wait.
            await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                    && Intent.ACTION_CHOOSER.equals(started[0].getAction()));
            Intent share = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("image/png", share.getType());
            // The shared stream Uri ends with the saved file's path.
            assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(saved.getPath()));
        } finally {
            // The file is deleted even when an assertion fails, so a later run does not find it.
            saved.delete();
        }

        // Item 3 is cancel, and it closes the menu.
        assertFalse(pressImageAndPick(url, 3).isShowing());
    }

    @Test
    public void noImageOrNoStorageShowsNoMenuAndMenuOffConsumesThePress() {
        start(false);
        // Without storage permission an image press shows no menu and is not consumed.
        assertFalse(press(WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1/a.png"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Starting again builds a new activity, this time with the permission granted.
        start(true);
        // A link hit with no image opens no menu and is not consumed.
        assertFalse(press(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://127.0.0.1/"));
        AppConfig.longClickMenuEnabled = false;
        // With the menu turned off, an image press is consumed but shows nothing.
        assertTrue(press(WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1/a.png"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
