/*
 * Turns a dialog button or list-item click into one of several actions on the browser activity,
 * picked by the action code fixed at construction: opening another screen, requesting permissions,
 * launching a camera capture or a file picker, closing the activity, or showing a follow-up alert.
 * Most intent values and visible texts pass through decodeString and then
 * StringDecoder.decodeText. The camera path stores the image URI in the activity's cameraImageUri
 * field, and the pickers use request codes 11 and 10000, so the activity's result handling must
 * agree with these.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.permission.PermissionRequester;
import app.update.AppUtils;

/**
 * Handles click actions in dialogs
 */
public final class ActionClickListener2 implements DialogInterface.OnClickListener {
    public final BrowserActivity activity;
    /**
     * Selects the branch in onClick: 0 to 3 have fixed meanings, and any other value shows the
     * alert.
     */
    public final int action;

    public ActionClickListener2(BrowserActivity activity, int action) {
        this.action = action;
        this.activity = activity;
        emptyString();
    }

    public static String emptyString() {
        return "";
    }

    public static void stub(String a, String b) {}

    /**
     * Base64-decodes s, takes the element at index 1 of the decoded text after splitting it, and
     * unescapes quotes. If decoding fails or the split yields fewer than two elements, the input
     * comes back unchanged.
     */
    public static String decodeString(String s) {
        String result;
        try {
            Locale.getDefault();
            byte[] decode = Base64.decode(s, Base64.DEFAULT);
            System.nanoTime();
            String dec = new String(decode);
            emptyString();
            stub("", "");
            // the text is the second field of the decoded payload
            result = dec.split("")[1];
        } catch (Exception e) {
            emptyString();
            // Catches both malformed Base64 and an index past the end of the split result, so
            // callers get the raw string instead of an exception.
            return s;
        }

        Parcel.obtain();
        emptyString();
        stub("\\'", "\\'");
        emptyString();
        stub("'", "'");
        // Turns escaped single quotes back into plain ones, e.g. it\'s becomes it's.
        String tmp = result.replace("\\'", "'");

        TimeUnit.values();
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        tmp = tmp.replace("", "\n");

        Thread.currentThread();
        emptyString();
        SystemClock.elapsedRealtime();
        emptyString();
        stub("", "");
        tmp = tmp.replace("", "");

        emptyString();
        return tmp;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrowserActivity activity = this.activity;
        switch (action) {
            case 0:
                dialog.dismiss();
                emptyString();
                Thread.currentThread();
                String act1 = StringDecoder.decodeText(decodeString(""));

                activity.startActivity(new Intent(act1));
                emptyString();
                return;
            case 1:
                dialog.dismiss();
                // Requests the permission list held statically on BrowserActivity.
                PermissionRequester.requestPermissions(activity, BrowserActivity.permissions);
                emptyString();
                return;
            case 2:
                // Here which is the index of the tapped list item, so 0, 1 and 2 map to the
                // camera, the typed picker and the any-type picker.
                switch (which) {
                    case 0: {
                        emptyString();
                        System.currentTimeMillis();
                        String act0 = StringDecoder.decodeText(decodeString(""));
                        new Intent(act0);
                        File filesDir = activity.getFilesDir();
                        long time = System.currentTimeMillis();
                        emptyString();
                        stub("", "");
                        // The file name is the current time in milliseconds followed by a decoded
                        // suffix; e.g. time 5000 gives 5000 plus the suffix, so captures at
                        // different milliseconds get different files.
                        File photoFile = new File(filesDir, time + StringDecoder.decodeText(decodeString("")));

                        // A missing file gets its parent folders created so the capture has
                        // somewhere to be written; an existing file of the same name is removed
                        // first.
                        if (!photoFile.exists()) {
                            photoFile.getParentFile().mkdirs();
                        } else if (photoFile.exists()) {
                            // delete the old one
                            photoFile.delete();
                        }

                        try {
                            Intent intent1 = new Intent(act0);
                            String packageName = activity.getPackageName();
                            emptyString();
                            stub("", "");
                            // The authority is the package name plus a decoded suffix, and it has
                            // to match a FileProvider the app declares, or getUriForFile throws
                            // and control reaches the catch below.
                            String providerId = packageName + StringDecoder.decodeText(decodeString(""));
                            // The URI is kept on the activity and also passed as an intent extra,
                            // so both the capturing app and the activity know where the image
                            // goes.
                            activity.cameraImageUri = FileProvider.getUriForFile
                                    (activity, providerId, photoFile);
                            emptyString();
                            stub("", "");
                            String extra = StringDecoder.decodeText(decodeString(""));
                            intent1.putExtra(extra, activity.cameraImageUri);
                            activity.startActivityForResult(intent1, 11);
                        } catch (Exception e) {
                            // On any failure, including a provider mismatch, the message is shown
                            // and the activity's pending file chooser is cancelled.
                            AppUtils.showToast(activity, e.getMessage());
                            activity.cancelFileChooser();
                        }
                        break;
                    }
                    case 1: {
                        emptyString();
                        Thread.yield();
                        String title = StringDecoder.decodeText(decodeString(""));
                        emptyString();
                        stub("", "");
                        String act = StringDecoder.decodeText(decodeString(""));
                        Intent intent2 = new Intent(act);
                        emptyString();
                        stub("", "");
                        intent2.addCategory(StringDecoder.decodeText(decodeString("")));
                        emptyString();
                        stub("", "");
                        intent2.setType(StringDecoder.decodeText(decodeString("")));
                        // Both picker branches share request code 10000, so the result cannot tell
                        // them apart by its code.
                        activity.startActivityForResult(Intent.createChooser(intent2, title), 10000);
                        break;
                    }
                    case 2: {
                        emptyString();
                        Thread.yield();
                        String title = StringDecoder.decodeText(decodeString(""));
                        emptyString();
                        String act2 = StringDecoder.decodeText(decodeString(""));
                        Intent intent3 = new Intent(act2);
                        emptyString();
                        stub("*/*", "*/*");
                        // Accepts any MIME type, unlike the branch above, which also sets a
                        // category.
                        intent3.setType("*/*");
                        activity.startActivityForResult(Intent.createChooser(intent3, title), 10000);
                        break;
                    }
                    // Other item indices start nothing.
                    default:
                        emptyString();
                        Thread.yield();
                        StringDecoder.decodeText(decodeString(""));
                        break;
                }
                emptyString();
                return;
            case 3:
                activity.finish();
                emptyString();
                return;
            default:
                // Any action code outside 0 to 3 builds a non-cancelable alert, so its single
                // negative button, handled by a DialogClickListener built with 9, is the only way
                // to close it.
                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                emptyString();
                stub("", "");
                alertDialog.setMessage(StringDecoder.decodeText(decodeString("")));
                emptyString();
                ViewConfiguration.getPressedStateDuration();
                alertDialog.setTitle(StringDecoder.decodeText(decodeString("")));
                alertDialog.setCancelable(false);
                DialogClickListener listener = new DialogClickListener(9);
                emptyString();
                stub("", "");
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, StringDecoder.decodeText(decodeString("")), listener);
                alertDialog.show();
                emptyString();
        }
    }
}
