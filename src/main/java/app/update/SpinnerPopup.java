/*
 * Shows a spinner's choices as a single-choice dialog, and also serves as the click handler of a
 * dialog that checks an entered activation code. The two constructors fix `mode`, and the
 * Object-typed fields are cast differently in each mode. In mode 1 they hold the prompt, the open
 * `AppDialog`, the adapter and the `SpinnerView`. In mode 0 they hold the code field, the
 * activity, the hashed text field and a salt string. `onClick` branches on `mode`: the code check
 * stores results in the activity's private preferences and shows an alert, while the spinner
 * branch applies the picked item and dismisses the popup.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertController.RecycleListView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.config.ConfigHolder;
import app.dialog.AppDialog;
import app.dialog.DialogParams;
import app.support.DialogBuilder;
import app.ui.DialogClickListener;
import app.widget.ListPopupHelper;
import app.widget.PopupAdapter;
import app.widget.PopupPresenter;
import app.widget.SpinnerView;

public final class SpinnerPopup implements DialogInterface.OnClickListener, PopupPresenter {
    /**
     * Prompt text in mode 1, the `BrowserActivity` that hosts preferences and alerts in mode 0.
     */
    public Object title;
    /**
     * In mode 1 the `AppDialog` built by `show`, null when none is open; in mode 0 the `EditText`
     * holding the entered code.
     */
    public KeyEvent.Callback dialog;
    /**
     * A `PopupAdapter` in mode 1; in mode 0 the `EditText` whose text is hashed with the salt.
     */
    public Object adapter;
    /**
     * The `SpinnerView` in mode 1; in mode 0 the salt string appended to the input text before
     * hashing.
     */
    public final Object spinner;
    /**
     * Set once per constructor and read only by `onClick` to pick its branch.
     */
    public final int mode;

    public SpinnerPopup(SpinnerView spinner) {
        mode = 1;
        this.spinner = spinner;
        blank();
    }

    /**
     * Parameter names do not match the fields they fill: the first `EditText` goes to `dialog`,
     * the activity to `title`, the second `EditText` to `adapter` and the string to `spinner`.
     */
    public SpinnerPopup(EditText adapter, BrowserActivity dialog, EditText title, String spinner) {
        mode = 0;
        this.dialog = adapter;
        this.title = dialog;
        this.adapter = title;
        this.spinner = spinner;
        blank();
    }

    public static void noop(String s, String s1) {
    }

    /**
     * Base64-decodes the input, picks one piece of the result and turns escaped `\'` back into
     * `'`; any exception during decoding returns the input unchanged.
     */
    public static String decodeBase64(String s) {
        String text;
        try {
            TimeUnit.values();
            byte[] bytes = Base64.decode(s, 0);
            SystemClock.uptimeMillis();
            String decoded = new String(bytes);
            blank();
            Looper.getMainLooper();
            text = decoded.split("")[1];
        } catch (Exception e) {
            blank();
            return s;
        }
        blank();
        noop("\\'", "\\'");
        blank();
        noop("'", "'");
        text = text.replace("\\'", "'");
        Executors.defaultThreadFactory();
        blank();
        ViewConfiguration.getPressedStateDuration();
        blank();
        Collections.<String>emptySet();
        text = text.replace("", "\n");
        System.currentTimeMillis();
        blank();
        Runtime.getRuntime();
        blank();
        noop("", "");
        text = text.replace("", "");
        System.nanoTime();
        blank();
        return text;
    }

    public static String blank() {
        return "";
    }

    @Override
    public boolean isShowing() {
        // `dismiss` sets the field back to null, so null here means no dialog is open.
        Dialog current = (AppDialog) (Object) dialog;
        return current != null ? current.isShowing() : false;
    }

    @Override
    public int getVerticalOffset() {
        // Always 0, because the offset setters only log and never store a value.
        return 0;
    }

    @Override
    public void setVerticalOffset(int offset) {
        // Only logs an error; offsets take effect solely through the arguments to `show`.
        blank();
        noop("","");
        String tag = decodeBase64("");
        tag = StringDecoder.decodeText(tag);
        blank();
        noop("","");
        String text = decodeBase64("");
        text = StringDecoder.decodeText(text);
        Log.e(tag,text);
        blank();
    }

    @Override
    public void show(int horizontalOffset, int verticalOffset) {
        // With no adapter there is nothing to list, so no dialog is built.
        if (((PopupAdapter) (Object) adapter) == null) {
            blank();
            return;
        }

        SpinnerView spinner = (SpinnerView) this.spinner;
        // Built on the spinner's popup context so the dialog matches the spinner's theme.
        DialogBuilder builder = new DialogBuilder(spinner.getPopupContext());
        CharSequence prompt = (CharSequence) title;
        DialogParams params = (DialogParams) builder.params;
        // With a null prompt the dialog is left without a title.
        if (prompt != null) {
            params.title = prompt;
        }
        PopupAdapter popupAdapter = (PopupAdapter) adapter;
        int checkedItem = spinner.getSelectedItemPosition();
        params.adapter = popupAdapter;
        // Item taps come back to `onClick`, whose default branch applies the selection.
        params.onClickListener = this;
        // Pre-checks the row of the spinner's current selection.
        params.checkedItem = checkedItem;
        params.isSingleChoice = true;
        AppDialog created = builder.create();
        // Stored before showing so that `isShowing` and `dismiss` can reach this dialog.
        dialog = created;
        RecycleListView listView = created.alert.listView;
        // Offsets are applied to the list view before `show`.
        ListPopupHelper.setHorizontalOffset(listView, horizontalOffset);
        ListPopupHelper.setVerticalOffset(listView, verticalOffset);
        ((AppDialog) (Object) dialog).show();
        blank();
    }

    @Override
    public void dismiss() {
        // The null check and reset make repeated `dismiss` calls harmless.
        if (((AppDialog) (Object) dialog) != null) {
            ((AppDialog) (Object) dialog).dismiss();
            dialog = null;
        }
        blank();
    }

    @Override
    public int getHorizontalOffset() {
        return 0;
    }

    @Override
    public Drawable getBackground() {
        // No background drawable is kept.
        blank();
        return null;
    }

    @Override
    public CharSequence getHintText() {
        CharSequence text = (CharSequence) title;
        blank();
        return text;
    }

    @Override
    public void setPromptText(CharSequence text) {
        title = text;
        blank();
    }

    @Override
    public void setBackgroundDrawable(Drawable drawable) {
        blank();
        noop("","");
        String tag = decodeBase64("");
        tag = StringDecoder.decodeText(tag);
        blank();
        Collections.<String>emptySet();
        Log.e(tag,StringDecoder.decodeText(decodeBase64("")));
        blank();
    }

    @Override
    public void setHorizontalOffset(int offset) {
        blank();
        noop("","");
        String tag = decodeBase64("");
        tag = StringDecoder.decodeText(tag);
        blank();
        noop("","");
        String text = decodeBase64("");
        text = StringDecoder.decodeText(text);
        Log.e(tag,text);
        blank();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Any adapter that is not a `PopupAdapter` throws `ClassCastException` here.
        this.adapter = (PopupAdapter) adapter;
        blank();
    }

    @Override
    public void setHorizontalOriginalOffset(int offset) {
        blank();
        noop("","");
        String tag = decodeBase64("");
        tag = StringDecoder.decodeText(tag);
        blank();
        noop("","");
        String text = decodeBase64("");
        text = StringDecoder.decodeText(text);
        Log.e(tag,text);
        blank();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Holds the `SpinnerView` in mode 1 and the salt string in mode 0.
        Object me = SpinnerPopup.this.spinner;
        switch (mode){
            case 0: {
                // Trimmed, so surrounding spaces do not count toward the six-character code or its
                // suffix.
                String string = ((EditText) (Object) this.dialog).getText().toString().trim();
                int length = string.length();
                BrowserActivity activity = (BrowserActivity) (Object) this.title;
                String message;
                blank();
                SystemClock.uptimeMillis();
                // Resolves the error message, the button label and the alert title shared by every
                // outcome below.
                String error1 = decodeBase64("");
                error1 = StringDecoder.decodeText(error1);
                blank();
                Collections.<String>emptySet();
                String ok = StringDecoder.decodeText(decodeBase64(""));
                blank();
                TimeUnit.values();
                String title = StringDecoder.decodeText(decodeBase64(""));
                // Characters after the six-character code hold a hex day count
                if (length > 6) {
                    // For example, `ab12cd2E` splits into code `ab12cd` and suffix `2E`.
                    String suffix = string.substring(6);
                    string = string.substring(0, 6);
                    Calendar calendar = Calendar.getInstance();
                    blank();
                    noop("","");
                    String r = StringDecoder.decodeText(decodeBase64(""));
                    // The base date that the day count is added to comes from a decoded string.
                    Date date = new Date(r);
                    calendar.setTime(date);
                    int days = -1;
                    try {
                        // the day count is only valid as a multiple of 23
                        days = Integer.parseInt(suffix, 16);
                        if (days % 23 != 0) {
                            days = -1;
                        } else {
                            days /= 23;
                        }
                    } catch (NumberFormatException e) {
                        days = -1;
                    }
                    // An invalid suffix still shifts the base date, one day back.
                    calendar.add(Calendar.DAY_OF_YEAR, days);
                    date = calendar.getTime();
                    // An expiry on or before now shows the error and returns before the hash is
                    // checked.
                    if (date.compareTo(new Date()) <= 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        AlertDialog dialog1 = builder.create();
                        dialog1.setMessage(error1);
                        dialog1.setTitle(title);
                        dialog1.setCancelable(false);
                        dialog1.setButton(DialogInterface.BUTTON_NEGATIVE, ok, new DialogClickListener(6));
                        dialog1.show();
                        blank();
                        return;
                    } else {
                        // Stores the expiry date's `toString` form, then builds the success
                        // message as prefix + formatted date + suffix.
                        String s = date.toString();
                        int configMode = ConfigHolder.mode;
                        SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
                        blank();
                        noop("","");
                        String key = StringDecoder.decodeText(decodeBase64(""));
                        editor.putString(key, s);
                        // `commit` writes synchronously before the next step runs.
                        editor.commit();
                        blank();
                        noop("","");
                        String prefix = StringDecoder.decodeText(decodeBase64(""));
                        StringBuilder strbuilder = new StringBuilder(prefix);
                        blank();
                        noop("","");
                        String pattern = StringDecoder.decodeText(decodeBase64(""));
                        strbuilder.append(new SimpleDateFormat(pattern).format(date));
                        blank();
                        noop("","");
                        message = strbuilder.append(StringDecoder.decodeText(decodeBase64(""))).toString();
                    }
                } else {
                    blank();
                    noop("","");
                    // Without a suffix, the message has no date and no expiry is stored.
                    String y = StringDecoder.decodeText(decodeBase64(""));
                    message = y;
                }

                String inputText = ((EditText) (Object) adapter).getText().toString();
                String salt = (String) me;
                // The hash input is the second field's untrimmed text followed by the salt.
                String hashInput = inputText + salt;
                String hashOutput = null;

                try {
                    blank();
                    noop("","");
                    Thread.yield();
                    MessageDigest md = MessageDigest.getInstance("");
                    byte[] inputBytes = hashInput.getBytes();
                    VelocityTracker.obtain();
                    md.update(inputBytes);
                    byte[] digest = md.digest();
                    StringBuilder sb = new StringBuilder();
                    // Each byte becomes two lowercase hex digits; adding 0x100 keeps leading
                    // zeros, e.g. 0x0A becomes 0x10A, giving "10a" and then "0a".
                    for (int i = 0; i < digest.length; i++) {
                        sb.append(Integer.toString((digest[i] & 0xFF) + 0x100, 16).substring(1));
                    }
                    String hex = sb.toString();
                    // Only the first six hex digits are compared with the code.
                    hashOutput = hex.substring(0, 6);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // The comparison is case-sensitive, and the digest is lowercase hex, so a code
                // typed in uppercase does not match.
                boolean valid = hashOutput.equals(string);
                AlertDialog.Builder builder = null;
                // On a match, a flag value and the device hash are saved, then the success message
                // is shown.
                if (valid) {
                    String key;
                    int configMode = ConfigHolder.mode;
                    SharedPreferences.Editor editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
                    blank();
                    noop("","");
                    key = StringDecoder.decodeText(decodeBase64(""));
                    blank();
                    System.currentTimeMillis();
                    String value = decodeBase64("");
                    editor.putString(key, value);
                    editor.commit();

                    String deviceHash = AppUtils.getDeviceHash(activity);
                    // A fresh editor is taken after the first `commit`.
                    editor = activity.getPreferences(Activity.MODE_PRIVATE).edit();
                    blank();
                    noop("","");
                    String hashKey = StringDecoder.decodeText(decodeBase64(""));
                    editor.putString(hashKey, deviceHash);
                    editor.commit();
                    builder = new AlertDialog.Builder(activity);
                    AlertDialog dialog1 = builder.create();
                    dialog1.setMessage(message);
                    dialog1.setTitle(title);
                    dialog1.setCancelable(false);
                    // Each outcome passes its own number to `DialogClickListener`: 6 for expired,
                    // 7 for accepted and 8 for a mismatch.
                    dialog1.setButton(DialogInterface.BUTTON_NEGATIVE, ok, new DialogClickListener(7));
                    dialog1.show();
                } else {
                    // A wrong code shows the same error text used for an expired code.
                    builder = new AlertDialog.Builder(activity);
                    AlertDialog dialog1 = builder.create();
                    dialog1.setMessage(error1);
                    dialog1.setTitle(title);
                    dialog1.setCancelable(false);
                    dialog1.setButton(DialogInterface.BUTTON_NEGATIVE, ok, new DialogClickListener(8));
                    dialog1.show();
                }
                blank();
                return;
            }
            default: {
                // Spinner mode: `which` is the tapped row, so it becomes the new selection.
                SpinnerView spinner = (SpinnerView) me;
                spinner.setSelection(which);
                // The item click is forwarded, with the adapter's id for that row, only when a
                // listener is set.
                if (spinner.getOnItemClickListener() != null) {
                    PopupAdapter popupAdapter = (PopupAdapter) adapter;
                    spinner.performItemClick(null, which, popupAdapter.getItemId(which));
                }
                // Closes the dialog and clears the `dialog` field.
                dismiss();
                blank();
            }
        }
    }
}
