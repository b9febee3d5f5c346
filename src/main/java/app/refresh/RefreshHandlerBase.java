/*
 * Strategy that ScrollHost asks whether its content is at the top, and then calls to refresh.
 */
package app.refresh;

import android.view.View;

import app.task.ScrollHost;

/** Decides whether a pull may refresh, and refreshes. */
public abstract class RefreshHandlerBase {
    public abstract boolean isAtTop(View content);

    public abstract void onRefresh(ScrollHost host);
}
