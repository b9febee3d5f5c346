/*
 * Browsing tests on the main screen, run twice by the parameterised runner: once with
 * AppConfig.useX5 true and once false. start sets the engine before building the activity. It then
 * picks page, the WebView whose shadow records loads, history and reloads, and clears the script
 * log. The tests drive the address field, buttons, back key, pull-to-refresh and the web view
 * clients, then assert on that shadow. The static AppConfig and CoreApplication values that tests
 * change are captured per instance and restored after each test.
 */
package app.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.AppConfig;
import app.ui.PageLoadClient;
import app.ui.PullRefreshHandler;
import app.web.browser.R;

/** Browsing on the main screen, once on the X5 web view and once on the system one. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = BrowsingTest.ScriptLog.class)
public class BrowsingTest {
    /** Keeps every script a web view runs (the plain shadow keeps the last). */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Static, so it is shared across all tests and engines. start clears it after the activity
         * is built.
         */
        static final List<String> scripts = new ArrayList<>();

        /**
         * Replaces the shadow's evaluateJavascript so every script is logged. The callback is
         * never invoked.
         */
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    /**
     * Two parameter rows give two runs of every test, named x5=true and x5=false in reports.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "x5={0}")
    public static List<Object[]> engines() {
        return Arrays.asList(new Object[][]{{true}, {false}});
    }

    /**
     * Port 1 on the loopback address; no real request is made in these tests. B's path is long so
     * that the shortened title has something to cut.
     */
    private static final String A = "http://127.0.0.1:1/a", B = "http://127.0.0.1:1/b-with-a-long-title";
    private final boolean x5;
    /**
     * These snapshots are taken before start changes anything, so restore puts back each value
     * exactly as the test found it.
     */
    private final boolean useX5 = AppConfig.useX5;
    private final String pageScript = AppConfig.pageScript, keywords = AppConfig.inAppUrlKeywords;
    private final boolean corePortraitVideo = CoreApplication.portraitVideo, coreInitialized = CoreApplication.initialized;
    private BrowserActivity activity;
    private WebView page;

    public BrowsingTest(boolean x5) {
        this.x5 = x5;
    }

    @Before
    public void start() {
        // Set before the activity is built, since the engine in use is fixed when it starts.
        AppConfig.useX5 = x5;
        // Touch mode is set before the activity starts, so the focus changes in the tests happen
        // in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // With X5, the recording WebView is the one inside the wrapper. Otherwise it is the system
        // fallback.
        page = x5 ? (WebView) activity.x5WebView.getView() : activity.fallbackWebView;
        // Cleared after setup, so scripts run while the activity starts are not counted.
        ScriptLog.scripts.clear();
    }

    @After
    public void restore() {
        AppConfig.useX5 = useX5;
        AppConfig.pageScript = pageScript;
        AppConfig.inAppUrlKeywords = keywords;
        CoreApplication.portraitVideo = corePortraitVideo;
        CoreApplication.initialized = coreInitialized;
    }

    private ShadowWebView shown() {
        return shadowOf(page);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Both the down and the up are sent, because back handling may act on either.
     */
    private void pressBack() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** A downward pull of 100 dp on the pull-to-refresh layout. */
    private void pull() {
        View layout = activity.findViewById(R.id.refresh_layout);
        // Converts dp to pixels. At density 1.0 the move is 100 px, and at 2.0 it is 200 px.
        float dp = activity.getResources().getDisplayMetrics().density;
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10 + 100 * dp, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10 + 100 * dp, 0));
    }

    @Test
    public void enterLoadsTheTypedAddressAndAnEmptyFieldNothing() {
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(shown().getLastLoadedUrl());

        activity.urlInput.setText("127.0.0.1:1/a");
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(A, shown().getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, page.getSettings().getMixedContentMode());
    }

    @Test
    public void focusClearsTheFieldAndLeavingShowsTheShortTitle() {
        // The received title replaces the address in the field while it is not focused.
        activity.loadUrl(B);
        shown().getWebChromeClient().onReceivedTitle(page, "Title");
        assertEquals("Title", activity.urlInput.getText().toString());

        activity.urlInput.requestFocus();
        // Focus empties the field for typing.
        assertEquals("", activity.urlInput.getText().toString());
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        // The keyboard is shown first, so the assertion below proves that leaving the field hides
        // it.
        keyboard.showSoftInput(activity.urlInput, 0);

        activity.urlInput.clearFocus();
        assertEquals(B.substring(0, 14) + "...", activity.urlInput.getText().toString());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    /**
     * The back, forward and reload buttons each call the engine once. Home then loads A, the
     * address last entered in the field, even though the page has since loaded B directly.
     */
    @Test
    public void navigationButtonsDriveTheEngineInUse() {
        shown().pushEntryToHistory(A);
        shown().pushEntryToHistory(B);
        click(R.id.back_button);
        assertEquals(1, shown().getGoBackInvocations());
        click(R.id.forward_button);
        assertEquals(1, shown().getGoForwardInvocations());
        click(R.id.reload_button);
        assertEquals(1, shown().getReloadInvocations());

        activity.urlInput.setText(A);
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        page.loadUrl(B);
        click(R.id.home_button);
        assertEquals(A, shown().getLastLoadedUrl());
    }

    /**
     * With history, the back key only goes back. The exit button never goes back: it asks, and the
     * positive button (-1, BUTTON_POSITIVE) finishes the activity once the looper runs.
     */
    @Test
    public void backGoesBackInHistoryElseAsksToExit() {
        shown().pushEntryToHistory(A);
        shown().pushEntryToHistory(B);
        pressBack();
        assertEquals(1, shown().getGoBackInvocations());

        click(R.id.exit_button);
        assertEquals(1, shown().getGoBackInvocations());
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    /**
     * A full-screen video view is attached by onShowCustomView. Back detaches it and calls the
     * hide callback, and no exit dialog appears.
     */
    @Test
    public void backLeavesAFullScreenVideo() {
        View video = new View(activity);
        boolean[] hidden = {false};
        shown().getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.isAttachedToWindow());

        pressBack();
        assertFalse(video.isAttachedToWindow());
        assertTrue(hidden[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * A pull reloads even before any page has loaded. After 1000 ms a page is loaded and a pull
     * reloads again, giving 2. A pull at once stays at 2 because the refresh is still running.
     * After another 1000 ms the count reaches 3.
     */
    @Test
    public void pullAtTheTopReloadsAndTheRefreshEndsASecondLater() {
        pull();
        assertEquals(1, shown().getReloadInvocations());
        idle(1000);
        page.loadUrl(A);
        pull();
        assertEquals(2, shown().getReloadInvocations());
        pull();
        assertEquals(2, shown().getReloadInvocations());
        idle(1000);
        pull();
        assertEquals(3, shown().getReloadInvocations());
    }

    /**
     * The page's address is B plus a suffix built by the same decoder the handler uses, different
     * for each engine. A pull then loads A, the activity's current URL, instead of reloading.
     */
    @Test
    public void pullOnAnAddressWithTheCodesEndingLoadsCurrentUrl() {
        activity.loadUrl(A);
        page.loadUrl(B + StringDecoder.decodeText(PullRefreshHandler.decode(x5
                ? "ZWHEi2XHlsSHdzduSG1NU0ZZY2VXeElONE1IWXpMbWgwYldISGxzU0R4NXpIbU1TSGXHlsSHx5rHlsSL"
                : "YceUxIllx5bEh3g1aG14SU5oeDViRWczZ3dkak11YUhSdFljZVd4SVBGcThPNXhJVT1lx5bEh2Tun4jEiQ==")));
        pull();
        assertEquals(A, shown().getLastLoadedUrl());
        assertEquals(0, shown().getReloadInvocations());
    }

    @Test
    public void pullBelowTheTopDoesNotRefresh() {
        page.loadUrl(A);
        // The real provider is kept so that every call except getScrollDelegate can be forwarded
        // to it.
        WebViewProvider engine = ReflectionHelpers.getField(page, "mProvider");
        // Methods ending in "Offset" return 100 and those ending in "Range" return 1000, so the
        // page reads as scrolled 100 px into a 1000 px range. Everything else returns 0.
        Object scrolled = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewProvider.ScrollDelegate.class},
                (proxy, method, args) -> method.getName().endsWith("Offset") ? 100
                        : method.getName().endsWith("Range") ? 1000 : 0);
        ReflectionHelpers.setField(page, "mProvider", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebViewProvider.class}, (proxy, method, args) ->
                        method.getName().equals("getScrollDelegate") ? scrolled : method.invoke(engine, args)));
        // Confirms the proxy took effect: the current view reports that it can scroll up.
        assertTrue(activity.currentWebView.canScrollVertically(-1));
        pull();
        assertEquals(0, shown().getReloadInvocations());
    }

    /**
     * With history A then B, a finished page enables back and disables forward. It evaluates three
     * scripts, with pageScript first, and hides the loading overlay by 5100 ms.
     */
    @Test
    public void pageFinishedUpdatesButtonsRunsScriptsAndHidesTheOverlay() {
        AppConfig.pageScript = "run()";
        shown().pushEntryToHistory(A);
        shown().pushEntryToHistory(B);
        shown().getWebViewClient().onPageFinished(page, B);
        assertTrue(activity.findViewById(R.id.back_button).isEnabled());
        assertFalse(activity.findViewById(R.id.forward_button).isEnabled());
        assertEquals(3, ScriptLog.scripts.size());
        assertEquals("run()", ScriptLog.scripts.get(0));

        idle(5100);
        assertEquals(View.GONE, activity.loadingContainer.getVisibility());
    }

    /**
     * A tel: link is handed to another app and kept out of the page. Plain http stays in the page
     * when no keywords are set. With "x,/B-" the keyword matches B's "/b-" regardless of case, so
     * B stays in the app. A matches no keyword and opens in the system browser.
     */
    @Test
    public void linksLeaveForOtherAppsOrTheSystemBrowser() {
        WebViewClient client = shown().getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:123"));
        assertEquals("tel:123", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(page, A));

        AppConfig.inAppUrlKeywords = "x,/B-";
        assertFalse(client.shouldOverrideUrlLoading(page, B));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(page, A));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(A, browser.getDataString());
    }

    /**
     * Each engine gets its own type 1 client. onPageStarted puts A in the field and shows the
     * progress bar, which reaches 95 after 400 ms. onPageFinished hides the bar and shows B. An
     * SSL error is cancelled rather than let through.
     */
    @Test
    public void controllersClientsAnimateProgressShowTitlesAndCancelSslErrors() {
        if (x5) {
            // Replaces the client the activity installed, so the assertions below exercise this
            // client alone.
            activity.x5WebView.setWebViewClient(new PageLoadClient(1, activity.x5Manager));
        } else {
            activity.fallbackWebView.setWebViewClient(new app.ui.SystemPageLoadClient(1, activity.systemController));
        }
        WebViewClient client = shown().getWebViewClient();
        ProgressBar progress = activity.findViewById(R.id.progress_bar);
        client.onPageStarted(page, A, null);
        assertEquals(A, activity.urlInput.getText().toString());
        assertFalse(client.shouldOverrideUrlLoading(page, B));
        assertEquals(View.VISIBLE, progress.getVisibility());
        idle(400);
        assertEquals(95, progress.getProgress());

        page.loadUrl(B);
        client.onPageFinished(page, B);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(B, activity.urlInput.getText().toString());

        SslErrorHandler ssl = new SslErrorHandler();
        // A null certificate is enough, since only the cancel call on the handler is checked.
        client.onReceivedSslError(page, ssl, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, B));
        assertTrue(shadowOf(ssl).wasCancelCalled());
    }
}
