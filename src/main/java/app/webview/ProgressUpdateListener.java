/*
 * Each frame's value is written to both the owner's progress field and its bar, keeping the two
 * equal. The animator must produce Integers, as ValueAnimator.ofInt does, or the cast throws. Mode
 * 0 casts the owner to WebViewController and any other mode to WebViewManager.
 */
package app.webview;

import android.animation.ValueAnimator;

/** Shows the animated progress: mode 0 for a WebViewController, 1 for a WebViewManager. */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object owner;

    public ProgressUpdateListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        if (mode == 0) {
            WebViewController controller = (WebViewController) owner;
            controller.progress = value;
            controller.progressBar.setProgress(value);
        } else {
            WebViewManager manager = (WebViewManager) owner;
            manager.progress = value;
            manager.progressBar.setProgress(value);
        }
    }
}
