/*
 * Runs on a Callback whose target is an ActionClickListener3. It reaches that listener's activity,
 * enables the left button and disables the centre one. When the Callback's file name ends in
 * ".apk", it runs a kind 6 ActionTask for that file at once, on the same thread. The mode field is
 * stored but run never reads it.
 */
package dispatch;

import java.io.File;

import app.browser.BrowserActivity;
import app.dispatch.ActionTask;
import app.dispatch.Callback;
import app.ui.ActionClickListener3;

/**
 * Mode 7: a download has finished, so the download bar's buttons are reset, and an .apk is
 * offered for install.
 */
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
        File file = ((Callback) target).file;
        if (file.getName().endsWith(".apk")) {
            new ActionTask(file, 6, activity).run();
        }
    }
}
