/*
 * Saves the payload of a data URL as a file in a download folder and reports the outcome with
 * toasts. A caller supplies the activity, a file name that may be empty and the URL, then runs the
 * task; JsBridge.down posts it to the UI thread with mode 0. run decodes its constant strings and
 * checks storage permission. It makes a random name from the MIME type when none is given and
 * writes the text after the first comma. It may replace the extension after looking at the file's
 * content, then asks the media scanner to index the file.
 */
package app.webview;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.compat.PermissionCompat;
import app.config.AppConfig;
import app.files.FileTypeDetector;
import app.core.FileUtils;
import app.permission.PermissionRequester;
import app.update.AppUtils;
import app.web.browser.R;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;

public final class DownloadTask implements Runnable {
    /**
     * Selects the switch branch in run; 0 and every other value run the same steps.
     */
    public final int mode;
    public final Activity activity;
    public final String fileName;
    public final String url;

    /**
     * Note the parameter order: file name before URL, the reverse of JsBridge.down.
     */
    public DownloadTask(Activity activity, String fileName, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.fileName = fileName;
        this.url = url;
        token();
    }

    /** Saves the payload of a data URL into the download folder and reports the result. */
    @Override
    public final void run() {
        token();
        trace("", "");
        // Every message, path and name string is decoded at the start of each run, before the mode
        // is looked at.
        String filePathPrefix = StringDecoder.decodeText(decodeText(""));
        token();
        String directoryPath = StringDecoder.decodeText(decodeText(""));
        token();
        String outOfMemoryMessage = StringDecoder.decodeText(decodeText(""));
        token();
        trace("", "");
        String namePrefix = StringDecoder.decodeText(decodeText(""));
        token();
        Calendar.getInstance();
        String alphabet = StringDecoder.decodeText(decodeText(""));
        token();
        trace(":", ":");
        token();
        trace(";", ";");
        String url = this.url;
        token();
        token();
        trace("", "");
        String unsupportedTypeMessage = StringDecoder.decodeText(decodeText(""));
        token();
        trace("", "");
        String fileName = this.fileName;
        token();
        trace("", "");
        String firstPermission = StringDecoder.decodeText(decodeText(""));
        Activity activity = this.activity;
        token();
        System.currentTimeMillis();
        String checkedPermission = StringDecoder.decodeText(decodeText(""));
        token();
        System.currentTimeMillis();
        token();
        String placeholderExtension = StringDecoder.decodeText(decodeText(""));
        // Case 0 and the default branch are step-for-step copies, so a change to one must be made
        // in both.
        switch (this.mode) {
            case 0: {
                // The labeled block lets early exits jump to the shared ending with break instead
                // of returning from inside the try.
                saveFirst: {
                    try {
                        // Both permissions are requested only above API 21 and only when
                        // checkedPermission is missing; saving is gated separately by
                        // checkStoragePermission, and when that is false the run ends with no
                        // toast.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                && PermissionCompat.checkSelfPermission(activity, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                            PermissionRequester.requestPermissions(activity, new String[]{firstPermission, checkedPermission});
                        }

                        if (((BrowserActivity) activity).checkStoragePermission()) {
                            if (fileName.equals("")) {
                                // The MIME type lies between the colon and the first semicolon:
                                // for data:image/png;base64,AAAA, indexOf(";") is 14 giving
                                // data:image/png, and indexOf(":") is 4 giving image/png; with no
                                // semicolon substring throws and the outer catch shows a generic
                                // toast.
                                String mimeType = url.substring(0, url.indexOf(";")).substring(url.indexOf(":") + 1);
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                // MimeTypeMap knows no extension for this type, so nothing is
                                // saved.
                                if (extension == null) {
                                    AppUtils.showToast(activity, unsupportedTypeMessage);
                                    break saveFirst;
                                }

                                Random random = new Random();
                                StringBuilder randomPart = new StringBuilder(4);
                                // Each of the four characters comes from nextInt(36), so alphabet
                                // must hold at least 36 characters; for image/png the name is
                                // namePrefix, four characters and .png.
                                for (int i = 0; i < 4; i++) {
                                    randomPart.append(alphabet.charAt(random.nextInt(36)));
                                }

                                StringBuilder nameBuilder = new StringBuilder();
                                nameBuilder.append(namePrefix + randomPart);
                                nameBuilder.append(".");
                                nameBuilder.append(extension);
                                fileName = nameBuilder.toString();
                            }

                            // Only a caller-supplied name can lack a dot here, since a built name
                            // always has one; such names are refused.
                            if (!fileName.contains(".")) {
                                AppUtils.showToast(activity, unsupportedTypeMessage);
                            } else {
                                // Only the text after the first comma, the payload, is passed on;
                                // a URL without a comma is passed whole.
                                if (url.contains(",")) {
                                    try {
                                        url = url.substring(url.indexOf(",") + 1);
                                    } catch (OutOfMemoryError e) {
                                        AppUtils.showToast(activity, outOfMemoryMessage);
                                        break saveFirst;
                                    }
                                }

                                File directory = new File(directoryPath);
                                // The result of mkdirs is not checked.
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }

                                // Keep only the last path segment so the file stays in the download folder.
                                fileName = new File(fileName).getName();
                                // The path is plain concatenation, so filePathPrefix alone decides
                                // the folder and any separator.
                                String path = filePathPrefix + fileName;
                                AppConfig.downloadFile(url, path);
                                // A name ending in placeholderExtension gets an extension from
                                // FileTypeDetector reading the written file; if renameTo fails the
                                // old path is kept, so the toast and scan name the file that
                                // exists.
                                if (path.endsWith(placeholderExtension)) {
                                    new FileTypeDetector(activity);
                                    String renamed = path.replace(placeholderExtension, "." + FileTypeDetector.detectExtension(new File(path)));
                                    if (new File(path).renameTo(new File(renamed))) {
                                        path = renamed;
                                    }
                                }

                                // saved_to is a format string whose placeholder is filled with the
                                // final path.
                                AppUtils.showToast(activity, String.format(activity.getString(R.string.saved_to), path));
                                FileUtils.scanFile(activity, new File(path));
                            }
                        }
                    } catch (Exception e) {
                        // Any Exception from parsing, permission calls or writing ends in one
                        // generic toast.
                        token();
                        SystemClock.uptimeMillis();
                        AppUtils.showToast(activity, StringDecoder.decodeText(decodeText("")));
                    }
                }

                token();
                return;
            }
            // Mirrors case 0 exactly, including its labeled exits and catches.
            default: {
                saveOther: {
                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                && PermissionCompat.checkSelfPermission(activity, checkedPermission) != PackageManager.PERMISSION_GRANTED) {
                            PermissionRequester.requestPermissions(activity, new String[]{firstPermission, checkedPermission});
                        }

                        if (((BrowserActivity) activity).checkStoragePermission()) {
                            if (fileName.equals("")) {
                                String mimeType = url.substring(0, url.indexOf(";")).substring(url.indexOf(":") + 1);
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                if (extension == null) {
                                    AppUtils.showToast(activity, unsupportedTypeMessage);
                                    break saveOther;
                                }

                                Random random = new Random();
                                StringBuilder randomPart = new StringBuilder(4);
                                for (int i = 0; i < 4; i++) {
                                    randomPart.append(alphabet.charAt(random.nextInt(36)));
                                }

                                StringBuilder nameBuilder = new StringBuilder();
                                nameBuilder.append(namePrefix + randomPart);
                                nameBuilder.append(".");
                                nameBuilder.append(extension);
                                fileName = nameBuilder.toString();
                            }

                            if (!fileName.contains(".")) {
                                AppUtils.showToast(activity, unsupportedTypeMessage);
                            } else {
                                if (url.contains(",")) {
                                    try {
                                        url = url.substring(url.indexOf(",") + 1);
                                    } catch (OutOfMemoryError e) {
                                        AppUtils.showToast(activity, outOfMemoryMessage);
                                        break saveOther;
                                    }
                                }

                                File directory = new File(directoryPath);
                                if (!directory.exists()) {
                                    directory.mkdirs();
                                }

                                // Keep only the last path segment so the file stays in the download folder.
                                fileName = new File(fileName).getName();
                                String path = filePathPrefix + fileName;
                                AppConfig.downloadFile(url, path);
                                if (path.endsWith(placeholderExtension)) {
                                    new FileTypeDetector(activity);
                                    String renamed = path.replace(placeholderExtension, "." + FileTypeDetector.detectExtension(new File(path)));
                                    if (new File(path).renameTo(new File(renamed))) {
                                        path = renamed;
                                    }
                                }

                                AppUtils.showToast(activity, String.format(activity.getString(R.string.saved_to), path));
                                FileUtils.scanFile(activity, new File(path));
                            }
                        }
                    } catch (Exception e) {
                        token();
                        trace("", "");
                        AppUtils.showToast(activity, StringDecoder.decodeText(decodeText("")));
                    }
                }

                token();
                return;
            }
        }
    }

    /** Does nothing. */
    public static void trace(String first, String second) {
    }

    /**
     * Decodes a Base64 string, keeps the selected part and unescapes it.
     * Returns the input unchanged on failure.
     */
    public static String decodeText(String encoded) {
        String value;
        try {
            byte[] bytes = Base64.decode(encoded, 0);
            Locale.getDefault();
            String decoded = new String(bytes);
            token();
            Looper.getMainLooper();
            String[] parts = decoded.split("");
            SystemClock.elapsedRealtime();
            value = parts[1];
        } catch (Exception e) {
            token();
            return encoded;
        }

        Executors.defaultThreadFactory();
        token();
        trace("\\'", "\\'");
        token();
        Thread.yield();
        value = value.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        token();
        Calendar.getInstance();
        token();
        Parcel.obtain();
        value = value.replace("", "\n");
        Parcel.obtain();
        token();
        token();
        Runtime.getRuntime();
        value = value.replace("", "");
        VelocityTracker.obtain();
        token();
        return value;
    }

    /** Returns a fixed marker string. */
    public static String token() {
        return "";
    }
}
