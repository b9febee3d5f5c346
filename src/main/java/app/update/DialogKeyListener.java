/*
 * Returns true for KEYCODE_BACK, on both key down and key up, so Back is consumed and the dialog
 * stays open. Other keys return false and get normal handling.
 */
package app.update;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Blocks Back on a dialog that must be answered. */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final int mode;

    public DialogKeyListener(int mode) {
        this.mode = mode;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
