/*
 * Callback that receives request codes, requested permissions and grant results together.
 */
package compat;

/** Receives the answer to a runtime permission request. */
public interface PermissionResultReceiver {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
