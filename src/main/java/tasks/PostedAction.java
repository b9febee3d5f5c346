/*
 * Opens an ActionTask's link through OpenUrlTask. The activity is reached by one of two routes,
 * chosen by the mode: 10 through a Callback, any other value through a DownloadHandler.
 */
package tasks;

import app.browser.BrowserActivity;
import app.dispatch.ActionTask;
import app.dispatch.Callback;
import app.ui.DownloadHandler;
import app.ui.OpenUrlTask;

/** Shows the download prompt for an ActionTask's link: 10 from the X5 web view, 11 from the system one. */
public final class PostedAction implements Runnable {
    public final int mode;
    public final ActionTask action;

    public PostedAction(int mode, ActionTask action) {
        this.mode = mode;
        this.action = action;
    }

    @Override
    public void run() {
        // With mode 10, action.target must be a Callback whose target is the BrowserActivity. With
        // any other mode, it must be a DownloadHandler, and its controller is used. A mismatch
        // throws ClassCastException.
        BrowserActivity activity = mode == 10 ? (BrowserActivity) ((Callback) action.target).target
                : ((DownloadHandler) action.target).controller;
        // Passes the activity as both arguments and reads the URL from the task's payload, which
        // must be a String.
        new OpenUrlTask(activity, activity, (String) action.payload).run();
    }
}
