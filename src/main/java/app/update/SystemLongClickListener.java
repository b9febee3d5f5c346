/*
 * Long-press handler for a PlainWebView that offers an image menu. When the activity reports
 * storage permission and the press hits an image or linked image, it requests permissions and
 * shows a single-choice dialog whose selection goes to ClickHandler along with the hit result. It
 * also holds a static decoder for Base64-wrapped text that strips escape sequences.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.browser.BrowserActivity;
import app.web.browser.R;
import app.browser.touch.PlainWebView;
import app.config.AppConfig;
import app.webview.ClickHandler;

public final class SystemLongClickListener implements View.OnLongClickListener {
    /**
     * Must be a BrowserActivity, because onLongClick casts it.
     */
    public final Activity activity;
    public final PlainWebView webView;

    public SystemLongClickListener(Activity activity, PlainWebView webView) {
        this.activity = activity;
        this.webView = webView;
        placeholderTextAlt();
    }

    /**
     * Returns a fixed string; every call in this class ignores the result.
     */
    public static String placeholderTextAlt() {
        return "sco2pkfxziszs89q0m2x386fv534lrui0704qrve0n";
    }

    /**
     * Decodes Base64, splits on a fixed marker and keeps the second piece, then turns
     * backslash-quote into a quote, turns a literal backslash-n into a newline and deletes a
     * literal backslash-r. Invalid Base64 or a missing marker throws inside the try, and the input
     * is returned unchanged.
     */
    public static String decodeWebTextAlt(String base64Text) {
        try {
            Thread.yield();
            byte[] decodedBytes = Base64.decode(base64Text, 0);
            TimeUnit.values();
            String decodedWebText = new String(decodedBytes);
            placeholderTextAlt();
            System.nanoTime();
            String FinalWebQusiText = "\u016bd\u0113";
            String[] decodedArray = decodedWebText.split(FinalWebQusiText);
            Collections.emptyList();
            base64Text = decodedArray[1];
        } catch (Exception e) {
            placeholderTextAlt();
            return base64Text;
        }
        Collections.emptySet();
        placeholderTextAlt();
        String FinalWebSlashText = "\\'";
        placeholderTextAlt();
        String FinalWebBlankText = "'";
        traceAltPair(FinalWebBlankText, FinalWebBlankText);
        String base64Text_t = base64Text.replace(FinalWebSlashText, FinalWebBlankText);
        Thread.currentThread();
        placeholderTextAlt();
        String escapedLineBreakStarChar = "\\n";
        traceAltPair(escapedLineBreakStarChar, escapedLineBreakStarChar);
        placeholderTextAlt();
        String lineBreakChar = "\n";
        traceAltPair(lineBreakChar, lineBreakChar);
        base64Text = base64Text_t.replace(escapedLineBreakStarChar, lineBreakChar); // replace 都是string 部分字串置換
        Locale.getDefault();
        placeholderTextAlt();
        ViewConfiguration.getLongPressTimeout();
        placeholderTextAlt();
        Looper.getMainLooper();
        String escapedCarriageReturnChar = "\\r";
        String carriageReturnChar = "";
        base64Text = base64Text.replace(escapedCarriageReturnChar, carriageReturnChar);
        System.nanoTime();
        placeholderTextAlt();
        return base64Text;
    }

    /**
     * Empty body, so the calls to it have no effect.
     */
    public static void traceAltPair(String s, String s1) {
    }

    @Override
    public final boolean onLongClick(View v) {
        Activity activity = this.activity;
        // Returning false leaves the long press unconsumed, so the view's default handling runs;
        // the same happens when the press is not on an image.
        if (!((BrowserActivity) activity).checkStoragePermission()) {
            return false;
        }

        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult.getType() != WebView.HitTestResult.IMAGE_TYPE &&
                hitTestResult.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false;
        }
        // With the menu disabled, the press is consumed and no dialog is shown.
        if (!AppConfig.longClickMenuEnabled) {
            return true;
        }
        AppUtils.requestStoragePermissions(activity);

        String[] items = {
                // 复制图像地址
                activity.getString(R.string.tbs_copy_link_address),
                // 另存图像
                activity.getString(R.string.tbs_download_image),
                // 下載圖並分享
                activity.getString(R.string.tbs_share_image),
                // 取消
                activity.getString(R.string.cancel)
        };
        // The first item starts checked; ClickHandler gets code 3 and the hit result so it can act
        // on the pressed image.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, 0, new ClickHandler(this, 3, hitTestResult))
                .create();
        dialog.setCancelable(true);
        dialog.setTitle(activity.getString(R.string.app_name));
        dialog.show();
        return true;
    }
}
