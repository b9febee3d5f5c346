/*
 * Runs the app's download flow end to end against a local HttpServer on a free port. The server
 * counts down served on its first request and sends half the body, then holds the response open
 * until release is counted down, so a test can act while a download is running. pageDownloads
 * starts the browser with a chosen engine and fires the page's download listener. prompt waits for
 * the DialogBuilder prompt, and yes accepts it and waits for the server to be hit.
 * DownloadController.active holds the running DownRunnables; restore releases the server, waits
 * for that set to empty, stops the server, deletes the saved apk and any folders the test created,
 * and resets the static AppConfig flags.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.Run;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.dialog.AppDialog;
import app.ui.ActionClickListener3;
import app.ui.DialogBuilder;
import app.update.AppUtils;
import app.web.browser.R;
import download.DownloadController;

/** A page's download runs in the app's own engine, with its prompt and download bar. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * 20000 zero bytes: the server sends 10000, then the remaining 10000 after release.
     */
    private static final byte[] BODY = new byte[20000];
    /** The folder ActionClickListener3 downloads to. */
    private final File folder = new File(StringDecoder.decodeText(ActionClickListener3.decode(
            "YmXEhWXHlMSTdzd6SG5NU1BZY2VXeElNdmMyUmpZWEprTDFCcFkzUjFjbVZ6WWNlV3hJTm03cCtJeEpFPWXHlMSTY2HEhQ==")));
    /**
     * Holds the folders from the target up to the first one that already exists, recorded before
     * the test so that restore deletes only what the download created.
     */
    private final List<File> made = new ArrayList<>();
    /**
     * Counted down on the first request for any path, error.apk included.
     */
    private final CountDownLatch served = new CountDownLatch(1);
    /**
     * Holds back the second half of a response until a test, or restore, counts it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String address;

    @Before
    public void serve() throws Exception {
        // The static toast in AppUtils is cleared before each test.
        AppUtils.toast = null;
        // If the folder and its parent are both missing, made becomes [folder, parent], and
        // deleting in that order removes the child before its parent.
        for (File f = folder; !f.exists(); f = f.getParentFile()) {
            made.add(f);
        }
        // Port 0 lets the system pick a free port, and address is built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            served.countDown();
            if (exchange.getRequestURI().getPath().equals("/error.apk")) {
                // A length of -1 means no body, so the download meets a 500 with nothing to save.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            // The header announces all 20000 bytes even though only half is written before
            // release.
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY, 0, BODY.length / 2);
                // Flushing makes the first half reach the client, so the download is visibly in
                // progress before release.
                out.flush();
                // The wait is capped at 10 s, so a test that never releases still ends.
                release.await(10, TimeUnit.SECONDS);
                out.write(BODY, BODY.length / 2, BODY.length / 2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void restore() throws InterruptedException {
        // Release comes first; otherwise a paused or pending download would hold the server thread
        // until the 10 s wait ran out.
        release.countDown();
        // Downloads must leave the active set before the server stops and the files are deleted.
        Run.until(DownloadController.active::isEmpty);
        server.stop(0);
        AppConfig.useX5 = true;
        AppConfig.downloadInBrowser = false;
        new File(folder, "app.apk").delete();
        made.forEach(File::delete);
    }

    private BrowserActivity pageDownloads(boolean x5, String url) {
        AppConfig.useX5 = x5;
        BrowserActivity activity = Run.browser();
        // Storage permission is granted before the download starts.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WebView view = x5 ? (WebView) activity.x5WebView.getView() : activity.fallbackWebView;
        // The user agent, disposition and mime type are empty, and the content length is the body
        // size.
        shadowOf(view).getDownloadListener().onDownloadStart(url, "", "", "", BODY.length);
        return activity;
    }

    private DialogBuilder prompt() throws InterruptedException {
        Run.until(() -> ShadowDialog.getLatestDialog() instanceof DialogBuilder);
        return (DialogBuilder) ShadowDialog.getLatestDialog();
    }

    /** Yes on the prompt: the bar shows and the engine asks the server for the file. */
    private void yes(BrowserActivity activity) throws InterruptedException {
        prompt().findViewById(R.id.dialog_positive).performClick();
        // The bar shows right after yes, before any byte has arrived.
        assertEquals(View.VISIBLE, activity.bottomBar.getVisibility());
        Run.until(() -> served.getCount() == 0);
    }

    private void assertNothingSaved() {
        assertNull(ShadowToast.getLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
    }

    private void apkDownloadsThroughTheBarAndInstalls(boolean x5) throws Exception {
        BrowserActivity activity = pageDownloads(x5, address + "/app.apk");
        assertEquals(activity.getString(R.string.download_file_message, "app.apk"), prompt().message.toString());
        yes(activity);
        DownRunnable download = DownloadController.active.iterator().next();
        // The left button stays disabled while the download runs and is enabled again once it
        // ends.
        assertFalse(activity.leftButton.isEnabled());
        // Lets the server send the rest of the body; the save toast then marks the end of the
        // download.
        release.countDown();
        Run.until(() -> ShadowToast.getLatestToast() != null);

        File file = new File(folder, "app.apk");
        assertEquals(activity.getString(R.string.saved_to, file.getPath()), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        // All 20000 bytes on disk show that both halves arrived.
        assertEquals(BODY.length, Files.size(file.toPath()));
        String size = AppUtils.formatFileSize(BODY.length);
        // The percentage uses DownloadTask's own number format, applied to 100, the value for a
        // finished download.
        String percent = new DecimalFormat(StringDecoder.decodeText(DownloadTask.decode(
                "x5rHlMSJw7plxIl4NXpIbk1TVFljZVd4SU1qTGpBd1ljZVd4SVBIbEdMRWt3PT3DumXEiWLFq8SL"))).format(100) + "%";
        // The bar title is the file name, then a progress line: done and total size, the
        // percentage, and a size built from download.sizeInfo.kilobytes times 1024 bytes.
        assertEquals("app.apk\n" + activity.getString(R.string.download_progress, size + "/" + size, percent,
                AppUtils.formatFileSize(download.sizeInfo.kilobytes * 1024)), activity.bottomTitle.getText().toString());
        assertTrue(activity.leftButton.isEnabled());

        ((AppDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Uri installed = shadowOf(activity).getNextStartedActivity().getData();
        // The install intent carries a content Uri whose path is the saved file's absolute path.
        assertEquals("content", installed.getScheme());
        assertEquals(file.getAbsolutePath(), installed.getPath());
    }

    @Test
    public void systemPageApkDownloadsThroughTheBarAndInstalls() throws Exception {
        apkDownloadsThroughTheBarAndInstalls(false);
    }

    @Test
    public void x5PageApkDownloadsThroughTheBarAndInstalls() throws Exception {
        apkDownloadsThroughTheBarAndInstalls(true);
    }

    @Test
    public void systemBrowserTakesTheLinkWhenSetOrNotHttp() throws Exception {
        // With downloadInBrowser on, an http link goes to the system browser; with it off, an ftp
        // link still goes there. The two cases use different engines.
        AppConfig.downloadInBrowser = true;
        assertOpensInSystemBrowser(pageDownloads(false, address + "/app.apk"), address + "/app.apk");
        AppConfig.downloadInBrowser = false;
        assertOpensInSystemBrowser(pageDownloads(true, "ftp://127.0.0.1/app.apk"), "ftp://127.0.0.1/app.apk");
    }

    @Test
    public void linkNoAppTakesIsToldFromTheMainThread() throws Exception {
        AppUtils.toast = null;
        BrowserActivity activity = Run.browser();
        // checkActivities(true) makes starting an activity fail when no app handles it, so the ftp
        // link finds no app.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf((WebView) activity.x5WebView.getView()).getDownloadListener().onDownloadStart("ftp://127.0.0.1/app.apk", "", "", "", 0);
        // Passes once the toast exists and no thread is still inside showToast, that is, once the
        // call that showed it has returned.
        Run.until(() -> ShadowToast.getLatestToast() != null && Thread.getAllStackTraces().values().stream()
                .noneMatch(calls -> Arrays.stream(calls).anyMatch(call -> call.getMethodName().equals("showToast"))));
    }

    private void assertOpensInSystemBrowser(BrowserActivity activity, String url) throws InterruptedException {
        // Peeking leaves the intent in the queue, so the get below can still read its action.
        Run.until(() -> shadowOf(activity).peekNextStartedActivity() != null
                && Uri.parse(url).equals(shadowOf(activity).peekNextStartedActivity().getData()));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // A link handed to the browser must not bring up the download prompt.
        assertFalse(ShadowDialog.getLatestDialog() instanceof DialogBuilder);
    }

    @Test
    public void promptNamesTheFileByKeywordOrCutsTo40() throws Exception {
        // The path /get/file.apk with the query ?t=1 yields the name file.apk in the prompt.
        BrowserActivity activity = pageDownloads(false, address + "/get/file.apk?t=1");
        DialogBuilder first = prompt();
        assertEquals(activity.getString(R.string.download_file_message, "file.apk"), first.message.toString());
        // Declining closes the first prompt so the next dialog can be told apart from it.
        first.findViewById(R.id.dialog_negative).performClick();
        String longUrl = address + "/dl.apk/a/" + "x".repeat(45);
        shadowOf(activity.fallbackWebView).getDownloadListener().onDownloadStart(longUrl, "", "", "", 0);
        // Waits for a dialog that is not the declined one.
        Run.until(() -> ShadowDialog.getLatestDialog() != first);
        // For this URL the message shows ".." followed by its last 40 characters, which here are
        // all x's because the URL ends with 45 of them.
        assertEquals(activity.getString(R.string.download_file_message, ".." + longUrl.substring(longUrl.length() - 40)),
                prompt().message.toString());
    }

    @Test
    public void pauseStopsTheDownloadAndCancelHidesTheBar() throws Exception {
        BrowserActivity activity = pageDownloads(true, address + "/app.apk");
        yes(activity);
        // The center button pauses the download: left becomes enabled and center disabled.
        activity.centerButton.performClick();
        assertTrue(activity.leftButton.isEnabled());
        assertFalse(activity.centerButton.isEnabled());
        // Release lets the held response finish, and the paused download must not save it.
        release.countDown();
        Run.until(DownloadController.active::isEmpty);
        assertNothingSaved();
        // The right button cancels the download and hides the bar.
        activity.rightButton.performClick();
        assertEquals(View.GONE, activity.bottomBar.getVisibility());
    }

    @Test
    public void serverErrorEndsTheDownloadUnrecorded() throws Exception {
        BrowserActivity activity = pageDownloads(false, address + "/error.apk");
        yes(activity);
        // A 500 ends the download with no toast, no media scan and no file.
        Run.until(DownloadController.active::isEmpty);
        assertNothingSaved();
        assertFalse(new File(folder, "error.apk").exists());
    }
}
