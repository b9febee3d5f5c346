/*
 * Checks the camera button of BrowserActivity and CameraActivity. pressCamera taps the button once
 * without the permission, expecting only a permission request, then grants it and taps again. With
 * a working camera the second tap starts CameraActivity, whose SurfaceView callback starts a
 * preview and whose destroy releases the camera. Under the NoCamera shadow Camera.open throws, and
 * the tap must end in a toast with no activity started.
 */
package app.web.browser.camera.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import app.browser.BrowserActivity;
import app.browser.Run;
import app.browser.StringDecoder;
import app.ui.ActionClickListener;
import app.web.browser.R;

/** The camera button (ActionClickListener 10) and CameraActivity. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /** A device whose camera cannot be opened. */
    @Implements(Camera.class)
    public static class NoCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** The first tap asks for the camera and opens nothing; a tap once it is granted goes on. */
    private BrowserActivity pressCamera() {
        BrowserActivity activity = Run.browser();
        activity.findViewById(R.id.camera_button).performClick();
        // The expected permission is whatever StringDecoder returns for this segment; the request
        // must name exactly that one permission.
        String[] camera = {StringDecoder.decodeText(ActionClickListener.decodeBase64Segment(
                "x5run4jEj2FhxIV3N3hseElOaHg1YkVnMkZ1WkhKdmFXUXVjR1Z5YldsemMybHZiaTVEUVUxRlVrRmh4NWJFZzhPNnc3ekVndz09YWHEhWHHnMSR"))};
        assertArrayEquals(camera, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNothingOpened(activity);
        assertNull(ShadowToast.getLatestToast());
        // Granting on the application makes the second tap see the permission and go on.
        shadowOf(activity.getApplication()).grantPermissions(camera);
        activity.findViewById(R.id.camera_button).performClick();
        return activity;
    }

    @Test
    public void asksForTheCameraAndShowsItsPreview() {
        BrowserActivity activity = pressCamera();
        // Pops the queue of started intents; the second tap must have queued one for
        // CameraActivity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity camera = controller.get();
        // Relies on the SurfaceView being the first child of the activity's content view.
        SurfaceView preview = (SurfaceView) ((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so surfaceCreated is fired by hand on every
        // registered callback, which is what starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // camera.camera is the Camera the activity opened; the shadow reports preview and release
        // state.
        ShadowCamera opened = shadowOf(camera.camera);
        assertTrue(opened.isPreviewing());
        assertSame(holder, opened.getPreviewDisplay());
        // Running through pause, stop and destroy must release the camera.
        controller.pause().stop().destroy();
        assertTrue(opened.isReleased());
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void withoutACameraSaysItIsNotAvailable() {
        BrowserActivity activity = pressCamera();
        assertEquals(activity.getString(R.string.camera_not_available), ShadowToast.getTextOfLatestToast());
        assertNothingOpened(activity);
    }

    /** Only permission requests, which name no component, were started. */
    private static void assertNothingOpened(BrowserActivity activity) {
        // Drains every queued intent; a permission request carries no component, so any started
        // activity such as CameraActivity fails here.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }
}
