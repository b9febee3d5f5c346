/*
 * Carries a context, text and Toast duration so that a toast can be run as a Runnable; run it on a
 * thread with a Looper, for example by posting it to a main-thread Handler.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

/** Shows a toast for the given duration when run. */
public final class ShowToastTask implements Runnable {
    public final Context context;
    public final String message;
    public final int duration;

    public ShowToastTask(Context context, String message, int duration) {
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, duration).show();
    }
}
