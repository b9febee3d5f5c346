/*
 * Adds nothing to ScrollHost, unlike the library class, which sets up its own refresh header.
 */
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

import app.task.ScrollHost;

/** Stand-in for the android-Ultra-Pull-To-Refresh layout: the app's own ScrollHost does the pulling. */
public class PtrClassicFrameLayout extends ScrollHost {
    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
