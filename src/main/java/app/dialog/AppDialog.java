/*
 * An AlertDialog that also creates its own AlertController on the same context and keeps it in the
 * public alert field.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;

import androidx.appcompat.app.AlertController;

/** The AlertDialog that DialogBuilder creates. */
public final class AppDialog extends AlertDialog {
    public final AlertController alert;

    public AppDialog(Context context) {
        super(context);
        this.alert = new AlertController(context);
    }
}
