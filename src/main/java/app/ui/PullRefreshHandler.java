/*
 * Drives pull-to-refresh for the browser's web views. mode picks the view: 0 refreshes x5WebView
 * and any other value refreshes fallbackWebView, while isAtTop behaves the same in both modes.
 * onRefresh either reloads the page or, when its URL ends with a decoded suffix, loads the
 * activity's currentUrl. It then always posts a HandlerTask (8 for mode 0, 9 otherwise) with this
 * handler one second later. holder.activity must be a BrowserActivity for the casts in onRefresh.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.Calendar;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.message.MessageCallback;
import app.refresh.RefreshHandlerBase;
import app.task.HandlerTask;
import app.task.ScrollHost;

/**
 * 下拉刷新处理器
 */

public final class PullRefreshHandler extends RefreshHandlerBase {
    public final PtrClassicFrameLayout layout;
    /**
     * 0 selects x5WebView in onRefresh; other values select fallbackWebView.
     */
    public final int mode;
    public final MessageCallback holder;

    public PullRefreshHandler(MessageCallback holder, PtrClassicFrameLayout layout, int mode) {
        super();
        this.mode = mode;
        this.holder = holder;
        this.layout = layout;
        tag();
    }

    public static String tag() {
        return "cayhe82kza17w1u9z9on29er81p8laxlcofkkv5loe";
    }

    /**
     * Base64-decodes the input, takes the part after the delimiter and unescapes quotes,
     * newlines and carriage returns. Returns the input unchanged if it cannot be decoded.
     */
    public static String decode(String encoded) {
        String value;
        try {
            Resources.getSystem();
            byte[] bytes = Base64.decode(encoded, 0);
            ViewConfiguration.getLongPressTimeout();
            String text = new String(bytes);
            tag();
            ignore("e\u01d6\u0107", "e\u01d6\u0107");
            // Only strings whose decoded text contains this class's delimiter decode here; text
            // without it leaves parts with one element, and the catch returns the original
            // argument.
            String[] parts = text.split("e\u01d6\u0107");
            Looper.getMainLooper();
            value = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Looper.getMainLooper();
        tag();
        ignore("\\'", "\\'");
        tag();
        ignore("'", "'");
        String unquoted = value.replace("\\'", "'");
        tag();
        ignore("\\n", "\\n");
        tag();
        ignore("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        SystemClock.elapsedRealtime();
        tag();
        Parcel.obtain();
        tag();
        String result = withNewlines.replace("\\r", "");
        tag();
        return result;
    }

    public static void ignore(String first, String second) {}


    /**
     * 检查内容是否已经滚动到容器的顶部
     * 通过调用view.canScrollVertically(-1)方法来判断内容是否垂直滚动
     * 如果canScrollVertically返回false，说明内容已经滚动到顶部，函数返回true
     */
    @Override
    public final boolean isAtTop(View view) {
        // mode makes no difference here: both cases treat the view as at the top when it cannot
        // scroll up.
        switch (mode) {
            case 0:
                return !view.canScrollVertically(-1);
            default:
                return !view.canScrollVertically(-1);
        }


    }

    @Override
    public final void onRefresh(ScrollHost host) {
        switch (mode) {
            case 0: {
                // getUrl() is null until the web view has loaded a page; the view is then reloaded.
                if (((BrowserActivity) holder.activity).currentWebView != null) {
                    // The null check is on currentWebView, but the URL is read from x5WebView, so
                    // both must be set for this branch.
                    String url = ((BrowserActivity) holder.activity).x5WebView.getUrl();
                    tag();
                    Calendar.getInstance();
                    // A page whose URL ends with the decoded suffix is replaced by loading
                    // currentUrl instead of being reloaded; a null URL falls through to reload.
                    if (url != null && url.endsWith(StringDecoder.decodeText(decode("ZWHEi2XHlsSHdzduSG1NU0ZZY2VXeElONE1IWXpMbWgwYldISGxzU0R4NXpIbU1TSGXHlsSHx5rHlsSL")))) {
                        BrowserActivity browserActivity = (BrowserActivity) holder.activity;
                        browserActivity.x5WebView.loadUrl(browserActivity.currentUrl);
                    } else {
                        ((BrowserActivity) holder.activity).x5WebView.reload();
                    }
                }
                // Posted even when there is no web view, so the follow-up task runs one second
                // after every refresh.
                host.postDelayed(new HandlerTask(8, this), 1000);
                break;
            }
            default: {
                if (((BrowserActivity) holder.activity).currentWebView != null) {
                    // The same check is made on currentWebView, but the URL is read from
                    // fallbackWebView.
                    String url = ((BrowserActivity) holder.activity).fallbackWebView.getUrl();
                    tag();
                    ignore("YceUxIllx5bEh3g1aG14SU5oeDViRWczZ3dkak11YUhSdFljZVd4SVBGcThPNXhJVT1lx5bEh2Tun4jEiQ==",
                            "YceUxIllx5bEh3g1aG14SU5oeDViRWczZ3dkak11YUhSdFljZVd4SVBGcThPNXhJVT1lx5bEh2Tun4jEiQ==");
                    if (url != null && url.endsWith(StringDecoder.decodeText(decode("YceUxIllx5bEh3g1aG14SU5oeDViRWczZ3dkak11YUhSdFljZVd4SVBGcThPNXhJVT1lx5bEh2Tun4jEiQ==")))) {
                        BrowserActivity browserActivity2 = (BrowserActivity) holder.activity;
                        browserActivity2.fallbackWebView.loadUrl(browserActivity2.currentUrl);
                    } else {
                        ((BrowserActivity) holder.activity).fallbackWebView.reload();
                    }
                }
                // Task type 9 sets the fallback path apart from the type 8 posted in mode 0.
                host.postDelayed(new HandlerTask(9, this), 1000);
                break;
            }
        }
        tag();
    }

}
