/*
 * Runnable that ends a pull-to-refresh by calling refreshComplete on the PullRefreshHandler's
 * layout, which lets the next pull start a refresh again.
 */
package app.task;

import app.ui.PullRefreshHandler;

/** Ends a pull-to-refresh: 8 for the X5 web view's, 9 for the system one's. */
public final class HandlerTask implements Runnable {
    public final int mode;
    public final Object handler;

    public HandlerTask(int mode, Object handler) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public void run() {
        ((PullRefreshHandler) handler).layout.refreshComplete();
    }
}
