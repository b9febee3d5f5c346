/*
 * Starts WebViewActivity and reaches through its X5 wrapper to the Android WebView underneath.
 * That view's shadow exposes the JavaScript interface registered as "extension". No X5 core exists
 * in tests, so getX5WebViewExtension is null, and each bridge method is called to show that it
 * returns without showing a toast.
 */
package app.browser;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.ExtensionBridge;

/** WebViewActivity's page reaches ExtensionBridge; without an X5 core its video methods do nothing. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    @Test
    public void pageReachesTheBridgeWhichWaitsForTheX5Extension() {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // getView returns the Android WebView, whose shadow can list the JavaScript interfaces.
        WebView page = (WebView) activity.webView.getView();
        assertTrue(page.getSettings().getJavaScriptEnabled());
        ExtensionBridge bridge = (ExtensionBridge) shadowOf(page).getJavascriptInterface("extension");
        // The bridge holds the activity itself as its host.
        assertSame(activity, bridge.host);

        assertNull(activity.webView.getX5WebViewExtension());
        bridge.onX5ButtonClicked();
        bridge.onLiteWndButtonClicked();
        bridge.onCustomButtonClicked();
        bridge.onPageVideoClicked();
        // Idling runs anything the bridge posted, so a toast posted later would still be caught by
        // the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }
}
