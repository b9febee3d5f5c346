package app.browser;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.config.AppConfig;
import app.web.browser.R;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    @Test
    public void firstRunAsksForTheAgreementThenLoadsHome() {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.loadingContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.agreement_panel).getVisibility());

        activity.findViewById(R.id.agree_button).performClick();

        assertEquals(View.GONE, activity.loadingContainer.getVisibility());
        WebView shown = (WebView) activity.x5WebView.getView();
        assertEquals(AppConfig.homeUrl, Shadows.shadowOf(shown).getLastLoadedUrl());
    }
}
