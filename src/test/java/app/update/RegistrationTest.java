/*
 * Before each test, opens the registration dialog afresh through the menu button and the popup's
 * register entry, which also closes the popup. The dialog's fields are found by child index in its
 * custom view: index 2 holds the machine code and index 4 takes the entered code. enter fills that
 * field, clicks the positive button and runs the main looper so posted work is done before the
 * test checks.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.browser.BrowserActivity;
import app.browser.Run;
import app.browser.StringDecoder;
import app.ui.ActionClickListener3;
import app.web.browser.R;

/** The registration dialog, a licence check: it stays in force and accepts no code. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private BrowserActivity activity;
    private AlertDialog dialog;

    /** Opens the dialog from the menu popup's register entry. */
    @Before
    public void openFromTheMenu() {
        activity = Run.browser();
        activity.findViewById(R.id.menu_button).performClick();
        assertTrue(activity.menuPopup.isShowing());
        activity.menuPopup.getContentView().findViewById(R.id.register_button).performClick();
        assertFalse(activity.menuPopup.isShowing());
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
    }

    private EditText field(int index) {
        // Fields are looked up by position, so reordering the view's children changes which field
        // each index returns.
        return (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(index);
    }

    private void enter(String code) {
        field(4).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingTheMachineCodeCopiesIt() {
        EditText machineCode = field(2);
        // The machine-code field shows AppUtils.getDeviceHash for this activity.
        assertEquals(AppUtils.getDeviceHash(activity), machineCode.getText().toString());
        // Tapping the field copies its text to the clipboard and shows a toast.
        machineCode.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(machineCode.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(StringDecoder.decodeText(ActionClickListener3.decode("x5zHmsSDZceUxJN3N3pEdk1TTlljZVd4SVBtbkxybG1ham5vSUhsdDdMbnU0L21pN2ZvdEozbGlMRGxpYXJsaUlmbW5iOWh4NWJFZzJiRHVzU1Blx5TEk2TFq8SD")),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noCodeIsAccepted() {
        // A six-digit code throws NullPointerException out of the click and a seven-digit code
        // throws IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> enter("123456"));
        assertThrows(IllegalArgumentException.class, () -> enter("1234567"));
        // The activity's preferences remain empty, so neither code was recorded.
        assertTrue(activity.getPreferences(Activity.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void cancelShowsTheClosingNote() {
        // Cancelling closes the dialog and opens a separate note that cannot be cancelled.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, note);
        assertTrue(note.isShowing());
        assertFalse(shadowOf(note).isCancelable());
        // The note closes only through its negative button.
        note.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(note.isShowing());
    }
}
