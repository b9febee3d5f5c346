/*
 * Button listener that only dismisses its dialog; onClick does the same for every type value.
 */
package app.ui;

import android.content.DialogInterface;

/** Closes the dialog; the number tells which dialog's button it is. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int type;

    public DialogClickListener(int type) {
        this.type = type;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
