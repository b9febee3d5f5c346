/*
 * Handles clicks for several dialogs in one listener class, with kind choosing the action and two
 * untyped slots whose meaning depends on kind. Kind 0 grants geolocation to the origin in first
 * through the callback in second. Kind 1 loads the URL in first through the UpdateChecker's
 * activity, and kind 2 starts an activity for the URI in first with a decoded action. Any other
 * kind treats second as a HitTestResult and first as a SystemLongClickListener and may start a
 * download. Passing slot types that don't match the kind makes onClick throw ClassCastException.
 */
package app.webview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.update.DownloadRunnable;
import app.update.SystemLongClickListener;
import app.update.UpdateChecker;

public final class ClickHandler implements DialogInterface.OnClickListener {
    public final Object first;
    public final Object second;
    public final int kind;

    public ClickHandler(Object first, int type, Object second) {
        this.kind = type;
        this.first = first;
        this.second = second;
        placeholder();
    }

    /**
     * The parameter order differs from the other constructor so the two overloads can coexist.
     * Here the String becomes first, as in ChromeClient's call with a callback, an origin and kind
     * 0.
     */
    public ClickHandler(Object second, String first, int type) {
        this.kind = type;
        this.second = second;
        this.first = first;
        placeholder();
    }

    public static void ignore(String str, String str2) {
    }

    /**
     * Base64-decodes the input, splits it on a fixed separator and keeps piece 1. It then
     * unescapes quotes, turns literal \n into newlines and removes literal \r. Any exception,
     * including a missing piece 1, returns the input unchanged.
     */
    public static String decode(String encodedString) {
        String split;
        try {
            byte[] decodedBytes = Base64.decode(encodedString, 0);
            Locale.getDefault();
            String decoded = new String(decodedBytes);
            placeholder();
            Collections.emptySet();
            final String[] strings = decoded.split("a\u01d8\u0107");
            TimeUnit.values();
            split = strings[1];
        } catch (Exception e) {
            placeholder();
            return encodedString;
        }
        Locale.getDefault();
        placeholder();
        ignore("\\'", "\\'");
        placeholder();
        ignore("'", "'");
        String tempnewString = split.replace("\\'", "'");
        Resources.getSystem();
        placeholder();
        placeholder();
        Executors.defaultThreadFactory();
        String sb1 = tempnewString.replace("\\n", "\n");
        Resources.getSystem();
        placeholder();
        ignore("\\r", "\\r");
        placeholder();
        ignore("", "");
        String text = sb1.replace("\\r", "");
        Collections.emptySet();
        placeholder();
        return text;
    }

    public static String placeholder() {
        return "hmost0ugwtdfsk5ta22ravkkbzftagia3dmkqonxk5ibn4";
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((GeolocationPermissionsCallback) this.second).invoke((String) this.first, true, true);
                break;

            case 1:
                UpdateChecker updateChecker = (UpdateChecker) this.second;
                BrowserActivity browser = updateChecker.context;
                browser.loadUrlOrRedirect(browser, (String) this.first);
                break;

            case 2:
                Uri uri =
                        Uri.parse((String) this.first);
                placeholder();
                ignore("Y2bEh2HHmMSHeDVURnE4U0ZZY2VXeElOaGJtUnliMmxrTG1sdWRHVnVkQzVoWTNScGIyNHVWa2xGVjJISGxzU0RZbVhFaFE9PWHHmMSHZmPEiQ==",
                        "Y2bEh2HHmMSHeDVURnE4U0ZZY2VXeElOaGJtUnliMmxrTG1sdWRHVnVkQzVoWTNScGIyNHVWa2xGVjJISGxzU0RZbVhFaFE9PWHHmMSHZmPEiQ==");
                String action = StringDecoder.decodeText(decode("Y2bEh2HHmMSHeDVURnE4U0ZZY2VXeElOaGJtUnliMmxrTG1sdWRHVnVkQzVoWTNScGIyNHVWa2xGVjJISGxzU0RZbVhFaFE9PWHHmMSHZmPEiQ=="));

                // The activity is started from the BrowserActivity held in second, and the dialog
                // is dismissed afterwards.
                Intent intent = new Intent(action, uri);
                ((BrowserActivity) this.second).startActivity(intent);
                dialog.dismiss();
                break;

            default:
                String extra = ((WebView.HitTestResult) second).getExtra();
                // Any which below 3 starts a download, with which passed to DownloadRunnable.
                // Larger values only cancel the dialog. The download runs on a new thread so the
                // click returns at once.
                if (which < 3) {
                    Activity activity = ((SystemLongClickListener) first).activity;
                    DownloadRunnable downloadRunnable = new DownloadRunnable(
                            extra, activity, which, 0);
                    new Thread(downloadRunnable).start();
                }
                dialog.cancel();
                break;
        }
        placeholder();
    }
}
