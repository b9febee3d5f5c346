/*
 * Runs on a worker thread; MenuClickListener starts it that way. For choices 1 and 2 it downloads
 * the URL into the app's external Pictures directory and registers the file through
 * FileUtils.scanFile before toasting or sharing it.
 */
package app.update;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import app.browser.StringDecoder;
import app.core.FileUtils;
import app.ui.DialogClickListener2;
import app.web.browser.R;

/**
 * The long-press menu's work on an image address: 0 copies the address, 1 saves the image where
 * the app saves pictures and reports it, 2 saves it and shares it. Mode 0 comes from the system
 * web view, 1 from the X5 one.
 */
public final class DownloadRunnable implements Runnable {
    public final String url;
    public final Activity activity;
    public final int which;
    public final int mode;

    public DownloadRunnable(String url, Activity activity, int which, int mode) {
        this.url = url;
        this.activity = activity;
        this.which = which;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (which == 0) {
            // Clipboard work is posted to the UI thread; the URL serves as both the clip label and
            // its text.
            activity.runOnUiThread(() -> ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText(url, url)));
            return;
        }
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                URLUtil.guessFileName(url, null, "image/*"));
        // Opening the URL does network I/O, so this must stay off the main thread. The loop copies
        // 8 KB chunks until read returns -1.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
        } catch (Exception e) {
            // Any URL or I/O failure shows the exception text in a toast and returns, so nothing
            // is scanned, reported or shared.
            AppUtils.showToastOnMain(activity, e.toString());
            return;
        }
        FileUtils.scanFile(activity, file);
        if (which == 1) {
            AppUtils.showToastOnMain(activity, String.format(activity.getString(R.string.saved_to), file.getPath()));
        } else {
            // The MIME type comes from the file. The read grant lets the receiving app open the
            // content URI. The authority, the package name plus a decoded suffix, must match a
            // FileProvider declared for the app, or getUriForFile throws.
            Intent share = new Intent(Intent.ACTION_SEND).setType(FileUtils.getMimeType(file))
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName()
                            + StringDecoder.decodeText(DialogClickListener2.decode("x5jHnMSRw7ljxItZV0hFaVdISGxzU0RMbVpwYkdWUWNtOTJhV1JsY21ISGxzU0R3N3pEdk1TTMO5Y8SLw7zHmsSR")), file));
            // The chooser has no title and is started from the UI thread.
            activity.runOnUiThread(() -> activity.startActivity(Intent.createChooser(share, null)));
        }
    }
}
