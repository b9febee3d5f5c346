/*
 * A themed dialog that uses its own layout in place of an AlertDialog. Callers set the public text
 * and listener fields, then call show(). Both buttons share this object as click listener.
 * showError is a separate helper that shows a long toast and does not involve the dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import app.web.browser.R;

/**
 * A dialog whose title, message and two buttons are set as fields; show() builds its view from
 * them. A button runs its listener, then the dialog closes.
 */
public class DialogBuilder extends Dialog implements View.OnClickListener {
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public int width;
    public int height;
    public Activity activity;

    public DialogBuilder(Activity activity) {
        this(activity, R.style.AlertDialog);
    }

    public DialogBuilder(Activity activity, int theme) {
        super(activity, theme);
        this.activity = activity;
        // Not cancelable, so Back and touches outside leave it open; only the two buttons close
        // it.
        setCancelable(false);
    }

    public static void showError(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void show() {
        // The layout is set on every show(), before any findViewById, so field changes made
        // between two shows take effect.
        setContentView(R.layout.dialog_builder);
        setText(R.id.dialog_title, title);
        setText(R.id.dialog_message, message);
        setText(R.id.dialog_positive, positiveText).setOnClickListener(this);
        setText(R.id.dialog_negative, negativeText).setOnClickListener(this);
        super.show();
    }

    private TextView setText(int id, CharSequence text) {
        TextView view = findViewById(id);
        view.setText(text);
        // A null text removes the view from layout, so leaving negativeText null gives a
        // one-button dialog.
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Any view id other than dialog_positive counts as the negative button.
        boolean positive = view.getId() == R.id.dialog_positive;
        DialogInterface.OnClickListener listener = positive ? positiveListener : negativeListener;
        if (listener != null) {
            listener.onClick(this, positive ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
        }
        // The dialog is dismissed after the listener returns, and also when no listener is set.
        dismiss();
    }
}
