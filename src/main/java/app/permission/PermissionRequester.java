/*
 * Requests the permissions with request code 1 on API 23 and later. Older releases grant
 * permissions at install time, so there it posts ActionTask action 8 with the same array to the UI
 * thread instead.
 */
package app.permission;

import android.app.Activity;
import android.os.Build;

import app.dispatch.ActionTask;

/** Asks for runtime permissions; before API 23 the receiver is told at once what is granted. */
public final class PermissionRequester {
    public static void requestPermissions(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, 1);
        } else {
            activity.runOnUiThread(new ActionTask(activity, 8, permissions));
        }
    }
}
