/*
 * onAnimationEnd also runs after a cancel. The bar is hidden only when its progress has reached
 * 100, so an animation that stops at 95 leaves it showing for the next step.
 */
package app.webview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the progress bar once the animation has reached 100: mode 0 WebViewController, 1 WebViewManager. */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object owner;

    public ProgressAnimatorListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ProgressBar bar = mode == 0 ? ((WebViewController) owner).progressBar
                : ((WebViewManager) owner).progressBar;
        if (bar.getProgress() >= 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
