/*
 * Calls the chrome clients of both engines directly to check the app's page dialogs: JavaScript
 * alert and confirm, the X5 geolocation prompt, page permission requests, full-screen video with
 * its orientation switching, and the runtime permission denial dialog. start builds a fresh
 * BrowserActivity on the engine picked by AppConfig.useX5 and clicks through the agreement; view
 * and client reach the android WebView in use and the chrome client Robolectric recorded on it.
 * Tests change static AppConfig and CoreApplication fields, and restore destroys the last activity
 * and resets them all after each test.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.browser.BrowserActivity;
import app.browser.CoreApplication;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.ui.ActionClickListener2;
import app.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsTest {
    /**
     * Kept so start can destroy the previous activity when a test starts twice, and restore can
     * destroy the last one.
     */
    private ActivityController<BrowserActivity> controller;

    @After
    public void restore() {
        controller.destroy();
        AppConfig.useX5 = true;
        AppConfig.orientationMode = "";
        AppConfig.popupEnabled = false;
        AppConfig.customViewBlocked = false;
        CoreApplication.portraitVideo = false;
        CoreApplication.initialized = false;
    }

    /** Starts the browser on the given engine and gets past the first-run agreement. */
    private BrowserActivity start(boolean x5) {
        // blockedCustomViewIsRefusedOnBothEngines calls start twice; the first activity is
        // destroyed before the second is built.
        if (controller != null) controller.destroy();
        AppConfig.useX5 = x5;
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        // Every test expects the page past the first-run agreement, so agree is clicked here.
        controller.get().findViewById(R.id.agree_button).performClick();
        return controller.get();
    }

    /** The android web view of the engine in use. */
    private static WebView view(BrowserActivity activity) {
        // Identity comparison picks the engine; on X5 the android WebView is what the X5 view's
        // getView returns.
        return activity.currentWebView == activity.x5WebView
                ? (WebView) activity.x5WebView.getView() : activity.fallbackWebView;
    }

    /** The chrome client on that view: the activity's own, or X5's bridge to webview.ChromeClient. */
    private static WebChromeClient client(BrowserActivity activity) {
        // Robolectric's WebView shadow keeps the client given to setWebChromeClient.
        return shadowOf(view(activity)).getWebChromeClient();
    }

    private static Dialog dialog() {
        // The latest dialog shown in the process, whichever activity showed it.
        return ShadowDialog.getLatestDialog();
    }

    private static String shown(int id) {
        // The dialog's layout must contain a TextView with this id, or the cast or getText fails.
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    // JavaScript alert and confirm

    @Test
    public void alertAndConfirmOnX5() {
        okConfirmsCancelCancels(start(true));
    }

    @Test
    public void alertAndConfirmOnSystem() {
        okConfirmsCancelCancels(start(false));
    }

    private void okConfirmsCancelCancels(BrowserActivity activity) {
        // Only results that reach the JsResult receiver are recorded; cancels show up through
        // wasCancelled instead.
        List<Boolean> answers = new ArrayList<>();
        ask(activity, false, R.id.dialog_positive, answers);
        ask(activity, true, R.id.dialog_positive, answers);
        // OK answers true for alert as well as confirm.
        assertEquals(List.of(true, true), answers);
        assertTrue(shadowOf(ask(activity, false, R.id.dialog_negative, answers)).wasCancelled());
        assertTrue(shadowOf(ask(activity, true, R.id.dialog_negative, answers)).wasCancelled());
        // Still two after both Cancel presses: Cancel cancels the result rather than confirming
        // it.
        assertEquals(2, answers.size());
    }

    /** The page alerts or confirms "hello"; the given button of the dialog is clicked. */
    private static JsResult ask(BrowserActivity activity, boolean confirm, int button, List<Boolean> answers) {
        // The receiver records getResult each time the result completes.
        JsResult result = new JsResult(r -> answers.add(r.getResult()));
        WebChromeClient client = client(activity);
        // Returning true means the app shows its own dialog instead of the WebView's default.
        assertTrue(confirm ? client.onJsConfirm(view(activity), "https://a/", "hello", result)
                : client.onJsAlert(view(activity), "https://a/", "hello", result));
        // Alert and confirm must show different titles, given as two resource ids.
        assertEquals(activity.getString(confirm ? 0x7f0c003a : 0x7f0c0039), shown(R.id.dialog_title));
        assertEquals("hello", shown(R.id.dialog_message));
        assertEquals(activity.getString(R.string.ok), shown(R.id.dialog_positive));
        assertEquals(activity.getString(R.string.cancel), shown(R.id.dialog_negative));
        dialog().findViewById(button).performClick();
        // Either button must also dismiss the dialog.
        assertFalse(dialog().isShowing());
        return result;
    }

    @Test
    public void backLeavesThePageDialogOpenUntilAnswered() {
        BrowserActivity activity = start(false);
        List<Boolean> answers = new ArrayList<>();
        client(activity).onJsConfirm(view(activity), "https://a/", "hello", new JsResult(r -> answers.add(r.getResult())));
        // Back must neither close the dialog nor answer the page, which keeps waiting for a
        // button.
        dialog().onBackPressed();
        assertTrue(dialog().isShowing());
        assertEquals(List.of(), answers);
    }

    // Geolocation prompt (X5)

    /** Clicks the button of the prompt for the home page; returns what the page was answered after the prompt. */
    private List<String> answerGeolocation(int button) {
        BrowserActivity activity = start(true);
        List<String> answers = new ArrayList<>();
        client(activity).onGeolocationPermissionsShowPrompt("https://a/",
                (origin, allow, retain) -> answers.add(origin + allow + retain));
        // The message names the host of AppConfig.homeUrl, not that of the requesting origin.
        assertTrue(shown(R.id.dialog_message).contains(Uri.parse(AppConfig.homeUrl).getHost()));
        answers.clear(); // the SDK's own prompt answer (super) has granted already
        dialog().findViewById(button).performClick();
        assertFalse(dialog().isShowing());
        return answers;
    }

    @Test
    public void geolocationPromptAllowGrantsTheOrigin() {
        // Allow answers once, allowing and remembering the origin.
        assertEquals(List.of("https://a/truetrue"), answerGeolocation(R.id.dialog_positive));
    }

    @Test
    public void geolocationPromptOtherButtonDismisses() {
        // The other button only dismisses and answers nothing more.
        assertEquals(List.of(), answerGeolocation(R.id.dialog_negative));
    }

    // Page permission requests

    @Test
    public void pagePermissionRequestIsGrantedOnX5() {
        pageGetsItsResources(start(true));
    }

    @Test
    public void pagePermissionRequestIsGrantedOnSystem() {
        pageGetsItsResources(start(false));
    }

    private void pageGetsItsResources(BrowserActivity activity) {
        // Remembered to prove the page request triggers no new Android permission request.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        // A one-element array lets the anonymous request record what grant received.
        String[][] granted = {null};
        client(activity).onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://a/"); }
            public String[] getResources() { return resources; }
            public void grant(String[] r) { granted[0] = r; }
            public void deny() { }
        });
        // The grant may be posted to the main thread, so the looper is drained first.
        shadowOf(Looper.getMainLooper()).idle();
        // Granted exactly the array getResources returned, so every resource asked for.
        assertSame(resources, granted[0]);
        // The permission to ask for is an empty hidden string: none is named, so none is asked.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    // Full-screen video

    /** Shows the video, or hides it when video is null, through the engine's own chrome client. */
    private static void video(BrowserActivity activity, View video, int[] hidden) {
        // On X5 the SDK's own chrome client is called with its own callback type, so the app's X5
        // handling runs rather than only the client on the android view.
        if (activity.currentWebView == activity.x5WebView) {
            com.tencent.smtt.sdk.WebChromeClient client = activity.x5WebView.getWebChromeClient();
            // hidden[0] counts calls to the custom view callback, that is, how often the video was
            // told to close.
            if (video == null) client.onHideCustomView(); else client.onShowCustomView(video, () -> hidden[0]++);
        } else if (video == null) {
            client(activity).onHideCustomView();
        } else {
            client(activity).onShowCustomView(video, () -> hidden[0]++);
        }
    }

    /** The JS bridge the X5 (X5JsBridge) or the system (JsBridge) view registered. */
    private static Object bridge(BrowserActivity activity, boolean x5) {
        return x5 ? shadowOf((WebView) activity.x5WebView.getView()).getJavascriptInterface(StringDecoder.decodeText(
                WebViewManager.decodeString("ZmTEi8eWx5bEiVlXWEVqMkhIbHNTRGFtRjJZVjl2WW1waHg1YkVnOE82eDVqRWtRPT3HlseWxIlix5zEiw==")))
                : shadowOf(activity.fallbackWebView).getJavascriptInterface(StringDecoder.decodeText(
                WebViewController.decode("ZGbEk8eYY8SReDVyRHVzU0xZY2VXeElOcVlYWmhYMjlpYW1ISGxzU0RaY2VXeEkwPceYY8SRYWLEkw==")));
    }

    private static void getSource(Object bridge, String value) {
        // The two bridge classes share no common type here, so the call is cast by class.
        if (bridge instanceof X5JsBridge) ((X5JsBridge) bridge).getSource(value); else ((JsBridge) bridge).getSource(value);
    }

    @Test
    public void fullScreenVideoOnX5() {
        // X5's orientation names are empty hidden strings: the setting "" matches both, so the video
        // starts in portrait and the hide restores landscape.
        AppConfig.orientationMode = ChromeClient.decode("");
        fullScreenVideo(true, true, X5JsBridge.decodeText("w7ljxI3HlsWrxItmYWxzZceWxavEi2bHmMSP"));
    }

    @Test
    public void fullScreenVideoOnSystem() {
        // The system engine's orientation setting, as the decode helper gives it; the video starts
        // in landscape.
        AppConfig.orientationMode = BrowserChromeClient.decodeText("w7dLmUAWKfdabAJaPWriSGWShaQMn9qGxjVP");
        fullScreenVideo(false, false, JsBridge.decodeText("w7nHlsSHZmXEh3RydWVmZcSHZGXEiQ=="));
    }

    /** With the menu setting on; flip is the bridge's value that turns the first orientation over. */
    private void fullScreenVideo(boolean x5, boolean portraitFirst, String flip) {
        // Turns on the menu popup, which must show during the video and close later.
        AppConfig.popupEnabled = true;
        BrowserActivity activity = start(x5);
        View video = new View(activity);
        int[] hidden = {0};
        video(activity, video, hidden);
        // Showing the video sets full screen, hides the web view and puts the video on the
        // window's decor view.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, activity.currentWebView.getVisibility());
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        assertTrue(activity.menuPopup.isShowing());

        // Each tick of CountdownTimerTask 1 applies the orientation CoreApplication.portraitVideo says.
        shadowOf(Looper.getMainLooper()).idle();
        // 1 is SCREEN_ORIENTATION_PORTRAIT and 0 is LANDSCAPE: X5 starts in portrait, the system
        // engine in landscape.
        assertEquals(portraitFirst ? 1 : 0, activity.getRequestedOrientation());
        // The flip value flips CoreApplication.portraitVideo through the bridge; a later timer
        // tick applies it.
        getSource(bridge(activity, x5), flip);
        // Advancing 500 ms lets the timer run and apply the flipped orientation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(portraitFirst ? 0 : 1, activity.getRequestedOrientation());
        // Three more seconds later the menu popup must have closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(activity.menuPopup.isShowing());

        video(activity, null, hidden);
        // Hiding calls the video's callback exactly once.
        assertEquals(1, hidden[0]);
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.currentWebView.getVisibility());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both engines return to landscape once the video is hidden, whichever way it started.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void blockedCustomViewIsRefusedOnBothEngines() {
        // With custom views blocked, showing must call the callback at once and leave the page as
        // it was.
        AppConfig.customViewBlocked = true;
        for (boolean x5 : new boolean[]{true, false}) {
            BrowserActivity activity = start(x5);
            View video = new View(activity);
            int[] hidden = {0};
            video(activity, video, hidden);
            assertEquals(1, hidden[0]);
            assertNull(video.getParent());
            assertEquals(View.VISIBLE, activity.currentWebView.getVisibility());
        }
    }

    @Test
    public void bridgesSetTheFlagOnlyForTheirTwoValues() {
        BrowserActivity activity = start(true);
        // For each bridge: the first value sets portraitVideo, the second clears it, and "other"
        // leaves it unchanged.
        String[][] values = {{X5JsBridge.decodeText("x5RhxIvHlsWrxIt0cnVlx5bFq8SLZceYxI0="),
                X5JsBridge.decodeText("w7ljxI3HlsWrxItmYWxzZceWxavEi2bHmMSP")},
                {JsBridge.decodeText("w7nHlsSHZmXEh3RydWVmZcSHZGXEiQ=="), JsBridge.decodeText("xavHmMSJZmXEh2ZhbHNlZmXEh2NixIs=")}};
        for (int i = 0; i < 2; i++) {
            // i == 0 takes the X5 bridge, i == 1 the system one, matching the rows of values.
            Object bridge = bridge(activity, i == 0);
            getSource(bridge, values[i][0]);
            assertTrue(CoreApplication.portraitVideo);
            getSource(bridge, "other");
            assertTrue(CoreApplication.portraitVideo);
            getSource(bridge, values[i][1]);
            assertFalse(CoreApplication.portraitVideo);
            getSource(bridge, "other");
            assertFalse(CoreApplication.portraitVideo);
        }
    }

    // Permission denial

    @Test
    public void deniedPermissionsOfferSettingsAndAskAgain() {
        BrowserActivity activity = start(true);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Launch asks for BrowserActivity.permissions, in that order.
        assertEquals(List.of(BrowserActivity.permissions), List.of(asked.requestedPermissions));
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED; a single denial brings up the denial
        // dialog.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, -1, 0});
        // Cleared so the next started intent can only come from the dialog's positive button.
        shadowOf(activity).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings action is a hidden string: the intent carries what the code's helper gives.
        assertEquals(StringDecoder.decodeText(ActionClickListener2.decodeString("")),
                shadowOf(activity).getNextStartedActivity().getAction());

        // All three denied: the negative button must close the dialog and request the same
        // permissions again.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        denied.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(denied.isShowing());
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A new request object, not the one from launch.
        assertNotSame(asked, again);
        assertEquals(List.of(BrowserActivity.permissions), List.of(again.requestedPermissions));
    }

    @Test
    public void grantedPermissionsShowNoDialog() {
        // Every one of the three results granted, so no dialog appears.
        start(false).onRequestPermissionsResult(1, BrowserActivity.permissions, new int[]{0, 0, 0});
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void retryButtonShowsTheRetryMessage() {
        BrowserActivity activity = start(true);
        activity.findViewById(R.id.retry_button).performClick();
        // The retry button shows the retry message as a toast.
        assertEquals(activity.getString(R.string.retry_initializing), ShadowToast.getTextOfLatestToast());
    }
}
