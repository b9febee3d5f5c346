/*
 * Handles a click on the update dialog by opening an input dialog through AppUtils with the stored
 * link and note. decode is a separate helper: it Base64-decodes the input, keeps the second
 * segment around a fixed three-character marker and turns escape sequences into real characters.
 */
package app.update;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import java.util.concurrent.Executors;

import app.browser.BrowserActivity;

final public class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final BrowserActivity context;
    public final String link;
    public final String note;

    public UpdateDialogClickListener(BrowserActivity context1, String link1, String note1) {
        this.context = context1;
        this.link    = link1;
        this.note    = note1;
        token();
    }
    public static String token() {     return "igqb3s22zl3xpm0igoh";     }
        public static void  pad(String a, String b) { }
        /**
         * Returns the input unchanged when Base64 decoding fails or the text has fewer than two
         * marker-separated segments, because parts[1] then throws.
         */
        public static String  decode(String encoded) {
        String decoded;
        try {
            Thread.currentThread();
            byte[] bytes = Base64.decode(encoded, 0);
            System.currentTimeMillis();
            String text = new String(bytes);
            token();
            Executors.defaultThreadFactory();
            // The marker characters are not regex metacharacters, so split matches them literally.
            // For example, text "a<marker>b<marker>c" yields parts ["a","b","c"] and keeps "b".
            String[] parts = text.split("\u016b\u01d4\u0101");
            VelocityTracker.obtain();
            decoded = parts[1];
        } catch (Exception e) {
            token();
            return encoded;
        }

        Executors.defaultThreadFactory();
        token();
        SystemClock.elapsedRealtime();
        token();
        ViewConfiguration.getPressedStateDuration();
        decoded = (String) decoded.replace("\\'", "'");

        token();
        Thread.currentThread();
        token();
        Looper.getMainLooper();
        // A literal backslash-n pair becomes a real newline, while a literal backslash-r pair is
        // removed entirely below.
        decoded = (String) decoded.replace("\\n", "\n");
        Parcel.obtain();

        token();
        pad("\\r", "\\r");
        token();
        pad("", "");
        decoded = (String) decoded.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        token();
        return (String) decoded;
    }
    @Override
    public void onClick(DialogInterface notUsed, int i) {
        // Both the dialog and the button index are ignored, so every button wired to this listener
        // opens the same input dialog.
        AppUtils.showInputDialog(context, link, note);
        token();
    }
}
