/*
 * Runs one of two jobs chosen by the constructor. The three-argument form (mode 0) asks for a
 * download: if storage permission is granted, it turns the URL into a short display name and shows
 * a yes/no dialog. The dialog's yes button gets a DialogClickListener2 of type 0 holding this
 * task, so it can read activity and url back. The no-argument form (mode 1) reuses the three
 * Object fields as a Handler, a CallableTask and a ResultHandler, runs the callable on whatever
 * thread calls run, and posts an ActionTask carrying the result to the handler.
 */
package app.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.web.browser.R;
import app.browser.StringDecoder;
import app.dispatch.ActionTask;
import app.task.CallableTask;
import result.ResultHandler;
import app.update.NetworkUtil;

public final class OpenUrlTask implements Runnable {
    /**
     * 0 from the three-argument constructor, 1 from the no-argument one; run treats any non-zero
     * value as the callable job.
     */
    public final int mode;
    /**
     * Mode 0: the BrowserActivity that checks permission. Mode 1: the Handler the result is posted
     * to.
     */
    public Object browser;
    /**
     * Mode 0: the Activity that hosts the dialog. Mode 1: the CallableTask to run.
     */
    public Object activity;
    /**
     * Mode 0: the URL String. Mode 1: the ResultHandler passed to ActionTask.
     */
    public Object url;

    /**
     * Leaves browser, activity and url null; the caller must assign them before run, or the casts
     * and handler.post fail.
     */
    public OpenUrlTask() {
        this.mode = 1;
        tag();
    }

    public OpenUrlTask(BrowserActivity browserActivity, Activity activity, String str) {
        this.mode = 0;
        this.browser = browserActivity;
        this.activity = activity;
        this.url = str;
        tag();
    }

    public static void ignore(String first, String second) {}

    public static String tag() {
        return "u1k0oaef8eddr09bwg98whztdf2120yvjr5btwsp1sxl";
    }

    /**
     * Base64-decodes the input, takes the part after the delimiter and unescapes quotes,
     * newlines and carriage returns. Returns the input unchanged if it cannot be decoded.
     */
    public static String decode(String encoded) {
        String value;
        try {
            Parcel.obtain();
            byte[] bytes = Base64.decode(encoded, 0);
            Resources.getSystem();
            String text = new String(bytes);
            tag();
            ViewConfiguration.getPressedStateDuration();
            value = text.split("\ue7c8\u01d8\u0115")[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        tag();
        ignore("\\'", "\\'");
        tag();
        ignore("'", "'");
        String unquoted = value.replace("\\'", "'");
        Parcel.obtain();
        tag();
        SystemClock.uptimeMillis();
        tag();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        tag();
        ignore("\\r", "\\r");
        tag();
        ViewConfiguration.getPressedStateDuration();
        String result = withNewlines.replace("\\r", "");
        TimeUnit.values();
        tag();
        return result;
    }

    @Override
    public final void run() {
        Object result = null;
        switch (mode) {
            case 0:

                BrowserActivity browserActivity = (BrowserActivity) this.browser;
                // Without permission nothing is shown and run simply ends.
                if (browserActivity.checkStoragePermission()) {
                    String str = (String) this.url;
                    tag();
                    ignore("w7rDusSB7p+Ix5jElXg1YkR1c1NUWWNlV3hJTXVZWEJyWWNlV3hJUER1Y082eEpNPe6fiMeYxJXDvGLEgw==",
                            "w7rDusSB7p+Ix5jElXg1YkR1c1NUWWNlV3hJTXVZWEJyWWNlV3hJUER1Y082eEpNPe6fiMeYxJXDvGLEgw==");
                    // Lower-case keyword looked for in the URL; the text up to and including it
                    // becomes the candidate name.
                    String marker = StringDecoder.decodeText(decode("w7rDusSB7p+Ix5jElXg1YkR1c1NUWWNlV3hJTXVZWEJyWWNlV3hJUER1Y082eEpNPe6fiMeYxJXDvGLEgw=="));
                    tag();
                    ignore("/", "/");
                    // Builds a short display name for the file from the URL
                    fileName: {
                        String name;
                        String md5;
                        boolean contains;
                        try {
                            HashMap hashMap = NetworkUtil.cache;
                            // A cached name skips derivation but still goes through the
                            // 40-character trim below.
                            if (hashMap != null && hashMap.containsKey(str)) {
                                str = (String) NetworkUtil.cache.get(str);
                                break fileName;
                            }
                            // The default name is the last path segment with its leading slash; a
                            // URL with no "/" gives substring(-1), which throws and keeps the full
                            // URL.
                            name = str.substring(str.lastIndexOf("/"));
                            byte[] bytes = str.getBytes();
                            char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                                    'e', 'f'};
                            md5 = null;
                            try {
                                tag();
                                Thread.currentThread();
                                Looper.getMainLooper();
                                // MD5 gives 16 bytes and so a 32-character lower-case hex string;
                                // on failure md5 stays null, and a later md5 + keyword yields text
                                // starting with "null".
                                MessageDigest instance = MessageDigest.getInstance("MD5");
                                Parcel.obtain();
                                instance.update(bytes);
                                Parcel.obtain();
                                byte[] digest = instance.digest();
                                int length = digest.length;
                                char[] hex = new char[length * 2];
                                int i = 0;
                                for (int i2 = 0; i2 < length; i2++) {
                                    byte b = digest[i2];
                                    int i3 = i + 1;
                                    // b is sign-extended to int, so the & 0xf after the shift is
                                    // needed to keep only the high nibble; for byte 0xA5 (-91)
                                    // this writes 'a' and then '5'.
                                    hex[i] = hexDigits[b >>> 4 & 0xf];
                                    i += 2;
                                    hex[i3] = hexDigits[b & 0xf];
                                }
                                md5 = new String(hex);
                            } catch (Exception ignored) {
                            }
                            contains = str.toLowerCase().contains(marker);
                        } catch (Exception ignored) {
                            break fileName;
                        }
                        tag();
                        ignore("&", "&");
                        tag();
                        Runtime.getRuntime();
                        try {
                            boolean matched;
                            if (contains) {
                                String lowerCase = str.toLowerCase();
                                name = (lowerCase.substring(0, lowerCase.indexOf(marker)) + marker).substring(str.lastIndexOf("/"));
                                if (name.contains("=") || name.contains("&")) {
                                    name = md5 + marker;
                                }
                                matched = true;
                            } else {
                                matched = false;
                            }
                            if (!matched) {
                                // Reads exactly the first 5 host keywords in order and stops at
                                // the first one found; an array shorter than 5 throws and keeps
                                // the full URL.
                                for (int i4 = 0; i4 < 5; i4++) {
                                    String[] strArr = NetworkUtil.hostKeywords;
                                    String lowerCase = str.toLowerCase();
                                    String keyword = strArr[i4];
                                    if (lowerCase.contains(keyword)) {
                                        name = (lowerCase.substring(0, lowerCase.indexOf(keyword)) + strArr[i4]).substring(str.lastIndexOf("/"));
                                        if (name.contains("=") || name.contains("&")) {
                                            name = md5 + keyword;
                                        }
                                        matched = true;
                                        break;
                                    }
                                }
                            }
                            if (!matched) {
                                // Same cut with the first 18 path keywords, tried only if nothing
                                // has matched yet; with no match at all, the default last-segment
                                // name stays.
                                for (int i5 = 0; i5 < 18; i5++) {
                                    String[] strArr2 = NetworkUtil.pathKeywords;
                                    String lowerCase2 = str.toLowerCase();
                                    String keyword = strArr2[i5];
                                    if (lowerCase2.contains(keyword)) {
                                        String candidate = (lowerCase2.substring(0, lowerCase2.indexOf(keyword)) + strArr2[i5]).substring(str.lastIndexOf("/"));
                                        name = candidate.contains("=") || candidate.contains("&") ? md5 + keyword : candidate;
                                        break;
                                    }
                                }
                            }
                            // Keeps the last 30 characters, so the end of the name stays visible.
                            String shortName = name.length() > 30 ? name.substring(name.length() - 30) : name;
                            tag();
                            ignore("", "");
                            // Removes every "/", so "/abcxyz" shows as "abcxyz".
                            str = shortName.replace("/", "");
                        } catch (Exception ignored) {
                        }
                    }
                    // Catches long values such as a whole URL left by a failed naming step: only
                    // the last 40 characters are kept, behind "..", for 42 in all.
                    if (str.length() > 40) {
                        tag();
                        Collections.emptySet();
                        str = ".." + str.substring(str.length() - 40);
                    }
                    Activity dialogActivity = (Activity) this.activity;
                    // The fields are reset before the window is sized; title, message and buttons
                    // are filled in after the try.
                    DialogBuilder dialogBuilder = new DialogBuilder(dialogActivity, R.style.AlertDialog);
                    dialogBuilder.width = 0;
                    dialogBuilder.height = 300;
                    dialogBuilder.title = null;
                    dialogBuilder.message = null;
                    dialogBuilder.positiveText = null;

                    dialogBuilder.negativeText = null;

                    dialogBuilder.positiveListener = null;
                    dialogBuilder.negativeListener = null;
                    try {
                        dialogBuilder.activity = dialogActivity;
                        dialogActivity.getResources();
                        Window window = dialogBuilder.getWindow();
                        // getDimensionPixelSize returns pixels. If sizing
                        // fails, the error is shown but the dialog is still built and shown.
                        int width = dialogBuilder.width = dialogActivity.getResources().getDimensionPixelSize(R.dimen.download_dialog_width);
                        // WRAP_CONTENT lets the dialog's height follow its message, while the
                        // width comes from the dimension resource.
                        dialogBuilder.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        WindowManager.LayoutParams attributes = window.getAttributes();
                        attributes.width = width;
                        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        window.setAttributes(attributes);
                        dialogBuilder.setCanceledOnTouchOutside(true);
                        dialogBuilder.setCancelable(true);
                    } catch (Exception e) {
                        DialogBuilder.showError(dialogActivity, e.getLocalizedMessage());
                    }
                    dialogBuilder.title = browserActivity.getString(R.string.download_file_title);

                    // Overrides the setCancelable(true) inside the try, so the dialog ends up
                    // non-cancelable even when sizing succeeded.
                    dialogBuilder.setCancelable(false);
                    // The display name is put into the message resource's format string.
                    dialogBuilder.message = String.format(dialogActivity.getString(R.string.download_file_message), str);
                    dialogBuilder.positiveText = dialogActivity.getString(R.string.yes);
                    // Passes this task, so the yes handler reads its activity and url fields.
                    dialogBuilder.positiveListener = new DialogClickListener2(0, this);
                    dialogBuilder.negativeText = dialogActivity.getString(R.string.no);
                    dialogBuilder.negativeListener = new DialogClickListener(2);
                    dialogBuilder.show();
                }
                break;
            default:
                try {
                    CallableTask task = (CallableTask) this.activity;
                    // Any exception from the callable is swallowed; result stays null and the
                    // ActionTask is still posted, so the handler always gets a reply.
                    result = task.call();
                } catch (Exception ignored) {
                }
                ActionTask actionTask = new ActionTask((ResultHandler) this.url, result, 15, false);
                Handler handler = (Handler) this.browser;
                // The ActionTask runs later on the thread of the handler's Looper, not inside run.
                handler.post(actionTask);
                break;
        }
        tag();
    }
}
