/*
 * A Robolectric entry point that starts the launcher activity and runs 4 seconds of queued
 * main-thread work. It then prints which overlay is up and the address the visible web view last
 * loaded. Finally it draws the decor view into a bitmap and writes it as a PNG under target/.
 */
package app.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.web.browser.R;

/**
 * Starts the app as its host does: builds the launcher activity, lets the splash finish, prints
 * what the screen holds and draws the window to target/screen.png. Run it with the README's
 * start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserHost {
    @Test
    public void start() throws Exception {
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        // Four seconds outlasts the splash countdown, so a started splash has had time to finish.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Checked in order: a visible error container means an agreement page. A hidden loading
        // container means no overlay. Otherwise the agreement panel separates first run from the
        // splash.
        String overlay = activity.errorContainer.getVisibility() == View.VISIBLE ? "agreement page"
                : activity.loadingContainer.getVisibility() != View.VISIBLE ? "none"
                : activity.findViewById(R.id.agreement_panel).getVisibility() == View.VISIBLE
                ? "first-run agreement" : "splash";
        // For the X5 engine the shadow is read from its inner WebView. Otherwise it is read from
        // fallbackWebView.
        WebView shown = activity.currentWebView == activity.x5WebView
                ? (WebView) activity.x5WebView.getView() : activity.fallbackWebView;
        System.out.println("overlay: " + overlay);
        System.out.println("address: " + Shadows.shadowOf(shown).getLastLoadedUrl());
        View window = activity.getWindow().getDecorView();
        // setup has laid out the window. A zero width or height here would make createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If target/ does not exist,
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
