/*
 * onCreate builds a SurfaceView and listens for its surface. onResume opens the camera before the
 * surface exists, so surfaceCreated can attach the preview to it. onPause stops the preview and
 * releases the camera so other apps can use it.
 */
package app.web.browser.camera.activity;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** Opens the camera and shows its preview; the camera is released when the activity goes away. */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {
    public Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Camera.open() opens the first back-facing camera. It returns null when there is none and
        // throws if the camera is in use.
        camera = Camera.open();
    }

    @Override
    protected void onPause() {
        // The null check covers a failed open and a second pause; the field is cleared so a stale
        // camera is never released twice.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure here ends the activity, including a null camera, whose
            // NullPointerException is caught as well.
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
