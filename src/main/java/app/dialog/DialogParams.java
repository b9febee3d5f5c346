/*
 * Plain holder for a dialog's title, message, button texts and listeners, and for a list adapter
 * with its click listener. checkedItem starts at 0 and isSingleChoice at false until set.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

/** What a DialogBuilder's dialog shows. */
public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public ListAdapter adapter;
    public DialogInterface.OnClickListener onClickListener;
    public int checkedItem;
    public boolean isSingleChoice;

    public DialogParams(Context context) {
        this.context = context;
    }
}
