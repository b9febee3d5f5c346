/*
 * Asks the context about this process's own pid and uid, and returns PackageManager's granted or
 * denied value.
 */
package app.compat;

import android.content.Context;
import android.os.Process;

/** Whether this process holds a permission: 0 granted, -1 denied. */
public final class PermissionCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
