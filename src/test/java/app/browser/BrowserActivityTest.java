/*
 * Robolectric tests of the main screen. They cover the first-run agreement and its stored
 * preferences, the agreement pages, the splash countdown and skip, overlays that swallow touches,
 * the orientation buttons and the status bar colour. Each test builds a new activity with start.
 * agree taps the agreement once, so later starts skip the first-run panel. idle advances the main
 * looper's clock to run delayed tasks. The static AppConfig.loadingEnabled is captured when the
 * test object is built and restored after each test, because the skip test changes it.
 */
package app.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.config.AppConfig;
import app.ui.ActionClickListener;
import app.update.PreferenceStore;
import app.web.browser.R;

/** What the main screen does on one path whatever the engine: first run, splash, orientation, status bar. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    /**
     * Read once per test instance, before any test body runs, so restore can put back the value
     * the test found.
     */
    private final boolean loadingEnabled = AppConfig.loadingEnabled;

    @After
    public void restore() {
        AppConfig.loadingEnabled = loadingEnabled;
    }

    /**
     * setup drives the activity through create, start, resume and visible, so its views are laid
     * out and its listeners attached.
     */
    static BrowserActivity start() {
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    /**
     * The plain WebView inside the X5 wrapper, whose shadow records loaded URLs.
     */
    static WebView page(BrowserActivity activity) {
        return (WebView) activity.x5WebView.getView();
    }

    /**
     * A throwaway activity records the agreement, and the next start then goes straight to the
     * splash.
     */
    private static void agree() {
        start().findViewById(R.id.agree_button).performClick();
    }

    /**
     * Runs every main-looper task that falls due within the given milliseconds, such as countdown
     * ticks.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * PreferenceStore is cleared so the activity sees a first run. CAMERA is granted beforehand,
     * yet the request checked below still carries the full BrowserActivity.permissions array.
     */
    @Test
    public void firstRunAsksForTheAgreementOnceThenLoadsHome() {
        PreferenceStore.values.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BrowserActivity activity = start();
        // On first run the agreement panel is shown and the countdown text is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agreement_panel).getVisibility());
        assertEquals(View.GONE, activity.statusText.getVisibility());

        // Agreeing hides the loading overlay, loads the home address and requests the permissions,
        // all without waiting.
        activity.findViewById(R.id.agree_button).performClick();

        assertEquals(View.GONE, activity.loadingContainer.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(page(activity)).getLastLoadedUrl());
        assertArrayEquals(BrowserActivity.permissions,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The store name is computed through the same decoding helpers the app uses. The in-memory
        // PreferenceStore map must then equal what that shared-preferences file holds.
        String store = StringDecoder.decodeText(ActionClickListener.decodeBase64Segment("x5THmMSNYWHEhVltUEVsV0hIbHNTRFkyOXVabWxuWWNlV3hJUER1c1dyeElFPWFhxIVhZsSP"));
        assertEquals(PreferenceStore.values, activity.getSharedPreferences(store, 0).getAll());

        // A second start finds the agreement stored: the panel is gone and the countdown shows
        // instead.
        BrowserActivity next = start();
        assertEquals(View.GONE, next.findViewById(R.id.agreement_panel).getVisibility());
        assertEquals(View.VISIBLE, next.statusText.getVisibility());
    }

    /**
     * The terms and privacy buttons each load their page into the system web view inside the error
     * overlay, and close hides that overlay.
     */
    @Test
    public void agreementPagesOpenInTheErrorOverlayAndClose() {
        BrowserActivity activity = start();
        activity.findViewById(R.id.terms_button).performClick();
        assertEquals(View.VISIBLE, activity.errorContainer.getVisibility());
        // The expected address comes from the same decoding helpers, so the test follows any
        // change to the constant.
        assertEquals(StringDecoder.decodeText(ActionClickListener.decodeBase64Segment("ZMO8xIdhYcSFeDV6SG1NU1JZY2VXeElObWFXeGxPaTh2TDJGdVpISnZhV1JmWVhOelpYUXZjbVZ3YkdGalpXWnNZV2RmYkdGM2N5NW9kRzFoeDViRWc4TzZ4NXpFa1E9PWFhxIXun4jDucSJ")),
                shadowOf(activity.systemWebView).getLastLoadedUrl());
        activity.findViewById(R.id.privacy_button).performClick();
        assertEquals(StringDecoder.decodeText(ActionClickListener.decodeBase64Segment("Ze6fiMSFYWHEhVltWEVqMkhIbHNTRFptbHNaVG92THk5aGJtUnliMmxrWDJGemMyVjBMM0psY0d4aFkyVm1iR0ZuWDNCeWFYWmhkR1V1YUhSdFljZVd4SU5seGF2RWp3PT1hYcSFY2HEhw==")),
                shadowOf(activity.systemWebView).getLastLoadedUrl());

        activity.findViewById(R.id.close_button).performClick();
        assertEquals(View.GONE, activity.errorContainer.getVisibility());
    }

    /**
     * After agreeing, the countdown starts at "2" and drops to "1" after 1000 ms, still with no
     * page loaded. By 3000 ms in total, the splash is gone and home is loaded.
     */
    @Test
    public void splashCountsDownThenLoadsHome() {
        agree();
        BrowserActivity activity = start();
        assertEquals("2", activity.statusText.getText().toString());
        idle(1000);
        assertEquals("1", activity.statusText.getText().toString());
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());

        idle(2000);
        assertEquals(View.GONE, activity.loadingContainer.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(page(activity)).getLastLoadedUrl());
    }

    /**
     * With loadingEnabled off, skip hides the splash and loads home at once. With it on, skip
     * leaves the overlay up and loads nothing. After onPageFinished, the overlay is still visible
     * at 4500 ms and gone by 5500 ms.
     */
    @Test
    public void skipHidesTheSplashUnlessLoadingIsOnThenThePageFinishedDoes() {
        agree();
        BrowserActivity activity = start();
        activity.findViewById(R.id.skip_button).performClick();
        assertEquals(View.GONE, activity.loadingContainer.getVisibility());
        assertEquals(AppConfig.homeUrl, shadowOf(page(activity)).getLastLoadedUrl());

        AppConfig.loadingEnabled = true;
        activity = start();
        activity.findViewById(R.id.skip_button).performClick();
        assertEquals(View.VISIBLE, activity.loadingContainer.getVisibility());
        assertNull(shadowOf(page(activity)).getLastLoadedUrl());
        shadowOf(page(activity)).getWebViewClient().onPageFinished(page(activity), AppConfig.homeUrl);
        idle(4500);
        assertEquals(View.VISIBLE, activity.loadingContainer.getVisibility());
        idle(1000);
        assertEquals(View.GONE, activity.loadingContainer.getVisibility());
    }

    /** Taps the window a quarter into the view, or pulls down from there. */
    private static void touch(BrowserActivity activity, int id, int... moveBy) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The point sits a quarter of the way in from the view's top-left, in window coordinates,
        // so it falls inside the view and not on its edge.
        float x = at[0] + view.getWidth() / 4f, y = at[1] + view.getHeight() / 4f;
        long time = SystemClock.uptimeMillis();
        // Events go to the decor view, not the target view, so any overlay above it gets the touch
        // first, as on a device.
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each moveBy value is an offset from the down point, not a step from the previous move.
        // For example, 40, 120, 240 ends 240 px below the start.
        for (int dy : moveBy) {
            window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        // With no moves the up lands on the down point, which makes a tap. Otherwise it lands at
        // the last offset.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y + (moveBy.length > 0 ? moveBy[moveBy.length - 1] : 0), 0));
        // Lets the click and dialog work posted by the touch run before the caller asserts.
        idle(10);
    }

    /**
     * The terms button leaves both loadingContainer and errorContainer showing. Each overlay in
     * turn must stop a tap on exit and a pull on the refresh layout: no dialog appears and the
     * page counter stays 0. Only after both overlays are hidden does an exit tap open the dialog.
     */
    @Test
    public void overlaysHoldTheirTouches() {
        BrowserActivity activity = start();
        // A one-element array so the lambda can increment it. The listener returns true on every
        // call, consuming each touch it sees.
        int[] pageTouches = {0};
        // On a device the page takes the touches it gets; web views here have no size, so the layout stands in.
        activity.findViewById(R.id.refresh_layout).setOnTouchListener((view, event) -> ++pageTouches[0] > 0);
        activity.findViewById(R.id.terms_button).performClick();
        for (View overlay : new View[] {activity.loadingContainer, activity.errorContainer}) {
            assertTrue(overlay.isShown());
            touch(activity, R.id.exit_button);
            touch(activity, R.id.refresh_layout, 40, 120, 240);
            assertNull(ShadowDialog.getLatestDialog());
            assertEquals(0, pageTouches[0]);
            // Hiding this overlay leaves the next one as the only thing covering the page.
            overlay.setVisibility(View.GONE);
        }
        touch(activity, R.id.exit_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Landscape requests orientation 0 (SCREEN_ORIENTATION_LANDSCAPE) and portrait requests 1
     * (SCREEN_ORIENTATION_PORTRAIT).
     */
    @Test
    public void orientationButtons() {
        BrowserActivity activity = start();
        activity.findViewById(R.id.landscape_button).performClick();
        assertEquals(0, activity.getRequestedOrientation());
        activity.findViewById(R.id.portrait_button).performClick();
        assertEquals(1, activity.getRequestedOrientation());
    }

    /**
     * Each finished page sets the status bar to the page's background colour. The icon style
     * follows it: white sets only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, and dark grey clears the flags
     * to 0.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageColourPicksTheStatusBarIcons() {
        BrowserActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        activity.x5WebView.setBackgroundColor(Color.WHITE);
        shadowOf(page(activity)).getWebViewClient().onPageFinished(page(activity), AppConfig.homeUrl);
        assertEquals(Color.WHITE, activity.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility());

        activity.x5WebView.setBackgroundColor(Color.DKGRAY);
        shadowOf(page(activity)).getWebViewClient().onPageFinished(page(activity), AppConfig.homeUrl);
        assertEquals(Color.DKGRAY, activity.getWindow().getStatusBarColor());
        assertEquals(0, decor.getSystemUiVisibility());
    }
}
