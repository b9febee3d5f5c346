/*
 * Handler bound to the main looper, so messages posted from any thread are handled on the UI
 * thread; message 0 removes the browser activity's loading overlay, and all other codes are
 * ignored.
 */
package app.message;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import app.browser.BrowserActivity;

/** The main screen's handler: message 0 hides the loading overlay. */
public final class MessageCallback extends Handler {
    public final Activity activity;

    public MessageCallback(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            ((BrowserActivity) activity).loadingContainer.setVisibility(View.GONE);
        }
    }
}
