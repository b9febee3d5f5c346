/*
 * Handles the button clicks of dialogs, choosing its work from type and casting data to match.
 * Type 0 takes an OpenUrlTask, shows the activity's bottom bar, wires its three buttons and fires
 * the left one with the task's URL. Type 1 takes an ActionTask and opens its target File in
 * another app through an intent, using a FileProvider content URI on Android 7.0 and later and a
 * file URI before that. Any other type compares data, as a String, with a decoded constant and
 * ends the process on a match.
 */
package app.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.core.FileUtils;
import app.core.ShowToastTask;
import app.dispatch.ActionTask;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Selects the branch of onClick: 0, 1, or any other value.
     */
    public final int type;
    /**
     * Cast in onClick to OpenUrlTask for type 0, ActionTask for type 1 and String otherwise; a
     * mismatch throws ClassCastException at click time.
     */
    public final Object data;

    public DialogClickListener2(int type, Object data) {
        this.type = type;
        this.data = data;
        tag();
    }

    public static String tag() {
        return "bbgvyqsdaz9kifk3rsmvhui2g3plxsx5";
    }

    public static void ignore(String first, String second) {}

    /**
     * Base64-decodes the input, takes the part after the delimiter and unescapes quotes,
     * newlines and carriage returns. Returns the input unchanged if it cannot be decoded.
     */
    public static String decode(String encoded) {
        String value;
        try {
            byte[] bytes = Base64.decode(encoded, 0);
            Parcel.obtain();
            String text = new String(bytes);
            tag();
            Collections.emptySet();
            // split takes a regular expression and drops trailing empty strings, so parts[1] is
            // the text between the first and second delimiter, or to the end. With no delimiter,
            // parts has one element and parts[1] throws, which the catch turns into returning
            // encoded; bad Base64 fails the same way through the IllegalArgumentException from
            // Base64.decode.
            String[] parts = text.split("\u00f9c\u010b");
            SystemClock.uptimeMillis();
            value = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        System.nanoTime();
        tag();
        tag();
        ignore("'", "'");
        String unquoted = value.replace("\\'", "'");
        SystemClock.uptimeMillis();
        tag();
        ignore("\\n", "\\n");
        tag();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Looper.getMainLooper();
        tag();
        Collections.emptySet();
        tag();
        SystemClock.elapsedRealtime();
        String result = withNewlines.replace("\\r", "");
        Thread.currentThread();
        tag();
        return result;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {

            case 0:
                OpenUrlTask openUrlTask = (OpenUrlTask) data;
                String url = (String) openUrlTask.url;
                BrowserActivity browserActivity = (BrowserActivity) openUrlTask.activity;
                browserActivity.bottomBar.setVisibility(View.VISIBLE);
                // The listener is set before performClick so the forced click runs this new
                // listener with the URL at once.
                browserActivity.leftButton.setOnClickListener(new ActionClickListener3(browserActivity, url, 0));
                browserActivity.leftButton.performClick();
                browserActivity.rightButton.setOnClickListener(new ActionClickListener(browserActivity, 1));
                browserActivity.centerButton.setOnClickListener(new ActionClickListener(browserActivity, 2));
                dialogInterface.dismiss();
                break;
            case 1:
                ActionTask actionTask = (ActionTask) data;
                // Dismissed before the intent is built, so the dialog closes even if starting the
                // activity fails.
                dialogInterface.dismiss();
                try {
                    tag();
                    Collections.emptySet();
                    String action = StringDecoder.decodeText(decode("ZGHEj8O5Y8SLeDVoa3hJZGh4NWJFZzJGdVpISnZhV1F1YVc1MFpXNTBMbUZqZEdsdmJpNVdTVVZYWWNlV3hJTmh3N25FaVE9PcO5Y8SLx5ZmxI8="));
                    Intent intent = new Intent(action);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Context context = (Context) actionTask.payload;
                        String packageName = context.getPackageName();
                        tag();
                        Calendar.getInstance();
                        Uri uri = FileProvider.getUriForFile(context, packageName + StringDecoder.decodeText(decode("x5jHnMSRw7ljxItZV0hFaVdISGxzU0RMbVpwYkdWUWNtOTJhV1JsY21ISGxzU0R3N3pEdk1TTMO5Y8SLw7zHmsSR")), (File) actionTask.target);
                        // setFlags replaces all flags with FLAG_ACTIVITY_NEW_TASK, which is
                        // required when the starting Context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Lets the receiving app read the content URI; addFlags keeps the NEW_TASK
                        // flag set above.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, FileUtils.getMimeType((File) actionTask.target));
                    } else {
                        // Before Android 7.0 a plain file URI is accepted; NEW_TASK is needed
                        // because payload may be a Context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile((File) actionTask.target), FileUtils.getMimeType((File) actionTask.target));
                    }
                    ((Context) actionTask.payload).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Only ActivityNotFoundException is caught, and other exceptions leave
                    // onClick; on this path payload is cast to Activity, so it must be one for the
                    // error toast to show.
                    Activity activity = (Activity) actionTask.payload;
                    String message = e.toString();
                    // The toast is posted with runOnUiThread, which runs it at once when already
                    // on the UI thread.
                    activity.runOnUiThread(new ShowToastTask(activity, message, Toast.LENGTH_SHORT));
                }
                break;
            default:
                String answer = (String) data;
                tag();
                ignore("ZsT5xQ4IcDAZy6VqiZYVhJHBx1LEf8TP", "ZsT5xQ4IcDAZy6VqiZYVhJHBx1LEf8TP");
                // decode returns its argument unchanged when it cannot decode it, so the
                // comparison is against whatever that call yields; a null data throws
                // NullPointerException here.
                if (answer.equals(decode("ZsT5xQ4IcDAZy6VqiZYVhJHBx1LEf8TP"))) {
                    System.nanoTime();
                    // Ends the whole process, not just this activity, so nothing after this line
                    // runs.
                    System.exit(0);
                }
                break;
        }
        tag();
    }
}
