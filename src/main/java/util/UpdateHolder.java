/*
 * Carries a mode and a force flag for an update fetch; ActionTask kind 0 posts what fetch returns.
 */
package util;

import app.dispatch.UpdateInfo;

/** Fetches update information; ActionTask kind 0 posts what it returns. */
public final class UpdateHolder {
    public final int mode;
    public final boolean force;

    public UpdateHolder(int mode, boolean force) {
        this.mode = mode;
        this.force = force;
    }

    public UpdateInfo fetch() {
        return null;
    }
}
