/*
 * Copies the collected DialogParams into a new AppDialog on every create() call. Title and message
 * are always set, even when null. Each button is added only when its text is non-null, together
 * with its listener, which may itself be null.
 */
package app.support;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.AppDialog;
import app.dialog.DialogParams;

/** Builds an AlertDialog from its params. */
public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public AppDialog create() {
        AppDialog dialog = new AppDialog(params.context);
        dialog.setTitle(params.title);
        dialog.setMessage(params.message);
        if (params.positiveText != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        }
        if (params.negativeText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
        }
        return dialog;
    }
}
