package dispatch;

import app.browser.BrowserActivity;
import app.dispatch.Callback;
import app.ui.ActionClickListener3;

/** Mode 7: a download has finished, so the download bar's buttons are reset. */
public final class DispatchRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public DispatchRunnable(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void run() {
        BrowserActivity activity = ((ActionClickListener3) ((Callback) target).target).activity;
        activity.leftButton.setEnabled(true);
        activity.centerButton.setEnabled(false);
    }
}
