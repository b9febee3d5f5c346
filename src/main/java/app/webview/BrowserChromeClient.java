/*
 * Connects a WebView's page events to the browser screen through the shared WebViewController held
 * in host. Fullscreen video is handled as a pair. onShowCustomView detaches the supplied view,
 * lays it over the window's decor view and stores it with its callback on the controller.
 * onHideCustomView later removes that same view, calls the stored callback, shows the page again
 * and sets the screen orientation. JavaScript alert and confirm dialogs, permission requests, file
 * choosing, titles and load progress are forwarded to app dialogs, tasks or activity methods.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.browser.BrowserActivity;
import app.browser.CoreApplication;
import app.config.AppConfig;
import app.dispatch.ActionTask;
import org.greenrobot.eventbus.EventBus;
import app.ui.CountdownTimerTask;
import app.ui.DialogBuilder;
import app.update.MessageEvent;
import app.web.browser.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public final class BrowserChromeClient extends WebChromeClient {
    /**
     * Shared controller whose customView, customViewCallback, loadingView and webView fields are
     * read and written by the callbacks below.
     */
    public final WebViewController host;

    public BrowserChromeClient(WebViewController host) {
        super();
        this.host = host;
        new ArrayList();
        token();
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewController controller = this.host;
        // The view is inflated once with no parent and cached on the controller, so every later
        // call returns the same instance.
        if (controller.loadingView == null) {
            controller.loadingView = LayoutInflater.from(controller.activity).inflate(R.layout.video_loading, null);
        }
        View loadingView = controller.loadingView;
        token();
        return loadingView;
    }

    @Override
    public final void onHideCustomView() {
        // When custom views are blocked, onShowCustomView never stores one, so there is nothing to
        // undo.
        if (!AppConfig.customViewBlocked) {
            WebViewController controller = this.host;
            // No custom view is showing, for example on a second hide after the first already
            // cleared the field.
            if (controller.customView == null) {
                token();
                return;
            }
            String mode = AppConfig.orientationMode;
            token();
            trace("w7vZoNAZVkgcaKHkUJohSBLUgkYHu4aRdhAG", "w7vZoNAZVkgcaKHkUJohSBLUgkYHu4aRdhAG");
            int orientation;
            // Portrait is the default; landscape is requested only when the configured mode
            // matches the decoded constant.
            if (!mode.equals(decodeText("w7vZoNAZVkgcaKHkUJohSBLUgkYHu4aRdhAG"))) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }

            Activity activity = controller.activity;
            activity.setRequestedOrientation(orientation);
            // The view is hidden and detached before the field is cleared, since removeView needs
            // the reference.
            controller.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(controller.customView);
            controller.customView = null;
            // The callback stored by onShowCustomView is told the view is gone, and the page view
            // hidden there is made visible again.
            controller.customViewCallback.onCustomViewHidden();
            controller.webView.setVisibility(View.VISIBLE);
            // Fullscreen goes back to the user's setting rather than simply off, because
            // onShowCustomView forced it on.
            if (activity instanceof BrowserActivity) {
                ((BrowserActivity) activity).setFullScreen(AppConfig.fullScreen);
            }
        }

        token();
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true tells WebView the app shows its own dialog, so the page waits until a
        // listener completes the JsResult; the buttons get listeners built with codes 1 and 0.
        try {
            Activity activity = this.host.activity;
            Context context = this.host.activity;
            DialogBuilder dialog = new DialogBuilder(activity);
            dialog.title = context.getString(R.string.alert_title);
            dialog.message = message;
            String buttonText = context.getString(R.string.ok);
            JsResultListener listener = new JsResultListener(result, 1);
            dialog.positiveText = buttonText;
            dialog.positiveListener = listener;
            buttonText = context.getString(R.string.cancel);
            listener = new JsResultListener(result, 0);
            dialog.negativeText = buttonText;
            dialog.negativeListener = listener;
            dialog.show();
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Same dialog as onJsAlert but with a confirm title, listener codes 3 and 2, and no catch,
        // so a failure here reaches WebView.
        WebViewController controller = this.host;
        DialogBuilder dialog = new DialogBuilder(controller.activity);
        Context context = controller.activity;
        dialog.title = context.getString(R.string.confirm_title);
        dialog.message = message;
        String buttonText = context.getString(R.string.ok);
        JsResultListener listener = new JsResultListener(result, 3);
        dialog.positiveText = buttonText;
        dialog.positiveListener = listener;
        buttonText = context.getString(R.string.cancel);
        listener = new JsResultListener(result, 2);
        dialog.negativeText = buttonText;
        dialog.negativeListener = listener;
        dialog.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest request) {
        Activity activity = this.host.activity;
        // The request is neither granted nor denied here; ActionTask receives it with code 4 and
        // runs it on the UI thread.
        ActionTask task = new ActionTask(this, 4, request);
        activity.runOnUiThread(task);
        token();
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        WebViewController controller = this.host;
        int progress = controller.progress;
        // Once the controller's own progress is at 95 or more, any report of 40 or more animates
        // it to 100: progress 97 with newProgress 50 animates, progress 80 does not.
        if (progress >= 95 && newProgress >= 40) {
            controller.animateProgress(progress, 100, 100);
        }

        // Thresholds are staged: the bar is hidden at 40 and the page shown at 60, so a report of
        // 50 hides the bar but keeps the WebView hidden.
        if (newProgress >= 40 && controller.progressBar.getVisibility() == View.VISIBLE) {
            controller.progressBar.setVisibility(View.GONE);
        }

        if (newProgress >= 60 && controller.webView.getVisibility() != View.VISIBLE) {
            controller.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(view, newProgress);
        token();
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebViewController controller = this.host;
        BrowserActivity browser = controller.host;
        // With no BrowserActivity on the controller the title is dropped.
        if (browser != null) {
            browser.updateTitle(title);
        }

        token();
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback callback) {
        MessageEvent event = new MessageEvent(332341);
        EventBus.getDefault().post(event);
        String mode = AppConfig.orientationMode;
        token();
        // portraitVideo is true only when the mode equals the decoded constant; initialized is set
        // on every call, even when the view is then refused.
        CoreApplication.portraitVideo = decodeText("x5bFq8STYseaxJF0cnVlYseaxJHFq8ecxJU=").equals(mode);
        CoreApplication.initialized = true;
        WebViewController controller = this.host;
        Activity activity = controller.activity;
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullScreen(true);
        }

        // A blocked view is refused at once, yet fullscreen was already turned on above and the
        // popup step below still runs.
        if (AppConfig.customViewBlocked) {
            callback.onCustomViewHidden();
        } else {
            controller.webView.setVisibility(View.GONE);
            // Only one custom view is kept: a second one is refused through its own callback and
            // the method returns early, skipping the popup step.
            if (controller.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                token();
                return;
            }

            // A view can have only one parent, so it is detached first; addView would otherwise
            // throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // Storing view and callback is what lets onHideCustomView undo this later.
            controller.customView = view;
            ((ViewGroup) activity.getWindow().getDecorView()).addView(controller.customView, params);
            controller.customViewCallback = callback;
        }

        // The cast assumes a BrowserActivity whenever popupEnabled is set; the menu popup opens
        // below the menu button and is handed to CountdownTimerTask.
        if (AppConfig.popupEnabled) {
            BrowserActivity browser = (BrowserActivity) activity;
            PopupWindow popup = browser.menuPopup;
            popup.showAsDropDown(browser.findViewById(R.id.menu_button));
            new CountdownTimerTask(popup).start();
        }

        super.onShowCustomView(view, callback);
        token();
    }

    @Override
    public final boolean onShowFileChooser(WebView view, ValueCallback filePathCallback, FileChooserParams params) {
        // Returning true obliges the app to answer filePathCallback later, so it is parked on the
        // activity before showUploadMenu opens the choice.
        BrowserActivity browser = (BrowserActivity) this.host.activity;
        browser.uploadCallbackSystem = filePathCallback;
        browser.showUploadMenu();
        return true;
    }

    /** Does nothing. */
    public static void trace(String first, String second) {
    }

    /**
     * Decodes a Base64 string, keeps the part after the separator and unescapes quotes and
     * line breaks. Returns the input unchanged if it cannot be decoded or has no separator.
     */
    public static String decodeText(String encoded) {
        String value;
        try {
            Thread.currentThread();
            // Flag 0 is Base64.DEFAULT; the bytes are then read in the platform default charset.
            byte[] bytes = Base64.decode(encoded, 0);
            System.currentTimeMillis();
            String decoded = new String(bytes);
            token();
            SystemClock.elapsedRealtime();
            // split takes a regex, but these separator characters have no special meaning, so they
            // match literally.
            String[] parts = decoded.split("b\u01da\u0111");
            Resources.getSystem();
            // Only the text between the first and second separator is kept, so A sep B sep C
            // yields B; with no separator the index fails and the catch returns the input.
            value = parts[1];
        } catch (Exception e) {
            token();
            return encoded;
        }

        Parcel.obtain();
        token();
        trace("\\'", "\\'");
        token();
        System.currentTimeMillis();
        // Escapes are undone in order: backslash-quote becomes a quote, backslash-n a newline, and
        // backslash-r is dropped, so a\nb becomes a, newline, b.
        value = value.replace("\\'", "'");
        Resources.getSystem();
        token();
        VelocityTracker.obtain();
        token();
        trace("\n", "\n");
        value = value.replace("\\n", "\n");
        Collections.emptySet();
        token();
        trace("\\r", "\\r");
        token();
        Calendar.getInstance();
        value = value.replace("\\r", "");
        SystemClock.uptimeMillis();
        token();
        return value;
    }

    /** Returns a fixed marker string. */
    public static String token() {
        return "j8ohc2mew4ncp91zig553df5x5aqvgiobtj52pwhqx";
    }
}
