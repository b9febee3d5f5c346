/*
 * Image long-press handler for a TouchWebView whose hit types come from the com.tencent.smtt.sdk
 * WebView. It requires storage permission from the BrowserActivity and a hit on an image or linked
 * image, then requests permissions and shows a four-item single-choice dialog whose selection goes
 * to MenuClickListener. It also carries its own Base64 text decoder with a different split marker.
 */
package app.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.browser.BrowserActivity;
import app.web.browser.R;
import app.browser.touch.TouchWebView;
import app.config.AppConfig;

public final class TbsLongClickListener implements View.OnLongClickListener {
    /**
     * Must be a BrowserActivity, because onLongClick casts it.
     */
    public final Activity activity;
    public final TouchWebView webView;

    public TbsLongClickListener(Activity activity, TouchWebView webView) {
        this.activity = activity;
        this.webView = webView;
        placeholderText();
    }

    /**
     * Decodes Base64, splits on a fixed marker and keeps the second piece, then turns
     * backslash-quote into a quote, turns a literal backslash-n into a newline and deletes a
     * literal backslash-r. Invalid Base64 or a missing marker throws inside the try, and the input
     * is returned unchanged.
     */
    public static String decodeWebText(String base64Text) {
        try {
            Calendar.getInstance();
            byte[] decodedBytes = Base64.decode(base64Text, 0);
            ViewConfiguration.getLongPressTimeout();
            String decodedWebText = new String(decodedBytes);
            placeholderText();
            String FinalWebQusiText = "\u01d4f\u0113";
            String[] decodedArray = decodedWebText.split(FinalWebQusiText);
            Locale.getDefault();
            base64Text = decodedArray[1];
        } catch (Exception e) {
            placeholderText();
            return base64Text;
        }
        System.nanoTime();
        placeholderText();
        String FinalWebSlashText = "\\'";
        traceWebPair(FinalWebSlashText, FinalWebSlashText);
        placeholderText();
        String FinalWebBlankText = "'";
        traceWebPair(FinalWebBlankText, FinalWebBlankText);
        String base64Text_t = base64Text.replace(FinalWebSlashText, FinalWebBlankText);
        placeholderText();
        String escapedLineBreakStarChar = "\\n";
        traceWebPair(escapedLineBreakStarChar, escapedLineBreakStarChar);
        placeholderText();
        String lineBreakChar = "\n";
        traceWebPair(lineBreakChar, lineBreakChar);
        base64Text = base64Text_t.replace(escapedLineBreakStarChar, lineBreakChar); // replace 都是string 部分字串置換
        Executors.defaultThreadFactory();
        placeholderText();
        Collections.emptyList();
        placeholderText();
        ViewConfiguration.getLongPressTimeout();
        String escapedCarriageReturnChar = "\\r";
        String carriageReturnChar = "";
        base64Text = base64Text.replace(escapedCarriageReturnChar, carriageReturnChar);
        placeholderText();
        return base64Text;
    }

    /**
     * Returns a fixed string; every call in this class ignores the result.
     */
    public static String placeholderText() {
        return "q2fto62qb4g81pn0d1nj4nnjhnsv6hw69";
    }

    /**
     * Empty body, so the calls to it have no effect.
     */
    public static void traceWebPair(String s, String s1) {
    }

    @Override
    public final boolean onLongClick(View v) {
        Activity activity = this.activity;
        // Returning false leaves the long press unconsumed, so the view's default handling runs;
        // the same happens for presses that do not hit an image.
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
        // The first item starts checked; MenuClickListener gets this listener and the hit result
        // so it can act on the pressed image.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, 0, new MenuClickListener(this, hitTestResult))
                .create();
        dialog.setCancelable(true);
        dialog.setTitle(activity.getString(R.string.app_name));
        dialog.show();
        return true;
    }
}
