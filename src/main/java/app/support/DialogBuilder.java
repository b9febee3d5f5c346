package app.support;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.AppDialog;
import app.dialog.DialogParams;

/** Builds an AlertDialog from its params. */
public final class DialogBuilder {
    public final Object params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public AppDialog create() {
        DialogParams p = (DialogParams) params;
        AppDialog dialog = new AppDialog(p.context);
        dialog.setTitle(p.title);
        dialog.setMessage(p.message);
        if (p.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, p.positiveText, p.positiveListener);
        }
        if (p.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, p.negativeText, p.negativeListener);
        }
        return dialog;
    }
}
