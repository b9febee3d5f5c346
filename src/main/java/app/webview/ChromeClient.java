/*
 * Connects the X5 web engine's chrome callbacks to the owning WebViewManager and its activity.
 * JavaScript alert and confirm calls and geolocation prompts become DialogBuilder dialogs, and the
 * dialog buttons settle the page's pending request through JsResultListener or ClickHandler.
 * Fullscreen video swaps the web view for the engine's custom view inside the window's decor view,
 * and onHideCustomView swaps it back. Progress updates hide the progress bar and reveal the web
 * view, and file-chooser requests hand their callback to BrowserActivity for a later result. All
 * of this state lives on the owner (customView, customViewCallback, fullscreenView, progress), so
 * onShowCustomView must run before onHideCustomView has anything to undo.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.browser.BrowserActivity;
import app.browser.CoreApplication;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.dispatch.ActionTask;
import org.greenrobot.eventbus.EventBus;
import app.ui.CountdownTimerTask;
import app.ui.DialogBuilder;
import app.ui.DialogClickListener;
import app.update.MessageEvent;
import app.web.browser.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

public final class ChromeClient extends WebChromeClient {
    /**
     * Every callback reads and writes its UI state on this manager; this class keeps no such state
     * of its own.
     */
    public final WebViewManager owner;

    public ChromeClient(WebViewManager webViewManager) {
        new ArrayList<>();
        this.owner = webViewManager;
        placeholder();
    }

    public static void ignore(String arg4, String arg5) {
    }

    /**
     * Base64-decodes the input, splits the decoded text and keeps the piece at index 1, then
     * rewrites escaped quotes. Any exception on the way, such as bad Base64 or fewer than two
     * pieces, makes it return the input unchanged instead of failing.
     */
    public static String decode(String encodedString) {
        final String tempNewString;
        try {
            System.currentTimeMillis();
            byte[] decodedBytes = Base64.decode(encodedString, 0);
            Thread.currentThread();
            String decoded = new String(decodedBytes);
            placeholder();
            ignore("", "");
            final String[] sp = decoded.split("");
            Thread.yield();
            tempNewString = sp[1];
        } catch (Exception ignored) {
            placeholder();
            return encodedString;
        }
        placeholder();
        ignore("\\'", "\\'");
        placeholder();
        ignore("'", "'");
        String newString = tempNewString.replace("\\'", "'");
        placeholder();
        ignore("", "");
        placeholder();
        ignore("\n", "\n");
        String finalNewString = newString.replace("", "\n");
        placeholder();
        Runtime.getRuntime();
        placeholder();
        Locale.getDefault();
        String finalNewStringTwo = finalNewString.replace("", "");
        ViewConfiguration.getPressedStateDuration();
        placeholder();
        return finalNewStringTwo;
    }

    public static String placeholder() {
        return "";
    }

    @Override
    public final View getVideoLoadingProgressView() {
        WebViewManager webViewManager = this.owner;
        // The loading view is inflated only on the first call and cached on the owner, so later
        // calls return the same instance. It is inflated with no parent so the engine can attach
        // it wherever it needs.
        if (webViewManager.fullscreenView == null) {
            webViewManager.fullscreenView =
                    LayoutInflater.from(webViewManager.activity)
                            .inflate(R.layout.video_loading, null);
        }
        View fullScreenView = webViewManager.fullscreenView;
        placeholder();
        return fullScreenView;
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin,
                                                   GeolocationPermissionsCallback geolocationPermissionsCallback) {
        // The dialog message is a decoded prefix, then the host of the page currently loaded, then
        // a decoded suffix. For example, a page on example.org shows that host between the two
        // fixed texts.
        WebViewManager webViewManager = this.owner;
        placeholder();
        Executors.defaultThreadFactory();
        String prefix = StringDecoder.decodeText(decode(""));
        // If the current URL cannot be parsed, or anything else in the dialog setup throws, no
        // dialog is shown. The super call below still runs.
        try {
            DialogBuilder dialogBuilder =
                    new DialogBuilder(webViewManager.activity);
            dialogBuilder.title = webViewManager.activity.getString(R.string.alert_title);
            StringBuilder builder = new StringBuilder(prefix)
                    .append(new URL(webViewManager.webView.getUrl()).getHost());
            placeholder();
            ignore("", "");
            dialogBuilder.message = builder.append(StringDecoder.decodeText(decode("")))
                    .toString();
            placeholder();
            Thread.currentThread();
            final String text = StringDecoder.decodeText(decode(""));

            // Kind 0 makes the positive button grant geolocation to this origin and keep that
            // grant, through the engine's callback.
            final ClickHandler positiveClickListener =
                    new ClickHandler(geolocationPermissionsCallback, origin, 0);
            dialogBuilder.positiveText = text;
            dialogBuilder.positiveListener = positiveClickListener;
            placeholder();
            SystemClock.uptimeMillis();
            final String nString = StringDecoder.decodeText(decode(""));
            final DialogClickListener negativeClickListener =
                    new DialogClickListener(4);
            dialogBuilder.negativeText = nString;
            dialogBuilder.negativeListener = negativeClickListener;
            dialogBuilder.show();
        } catch (Exception ignored) {
        }

        super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback);
        placeholder();
    }

    @Override
    public final void onHideCustomView() {
        // When custom views are blocked, onShowCustomView never attached one, so there is nothing
        // to restore.
        if (!AppConfig.customViewBlocked) {
            WebViewManager webViewManager = this.owner;
            // A null customView means no video is in fullscreen, so nothing is torn down.
            if (webViewManager.customView == null) {
                placeholder();
                return;
            }
            String orientation = AppConfig.orientationMode;
            placeholder();
            Collections.emptyList();
            // The orientation is restored from the configured mode rather than from whatever the
            // activity used before fullscreen.
            if (orientation.equals(decode(""))) {
                webViewManager.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                webViewManager.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            webViewManager.customView.setVisibility(View.GONE);
            ((ViewGroup) webViewManager.activity.getWindow().getDecorView()).removeView(webViewManager.customView);
            // Clearing the field matters: onShowCustomView treats a non-null customView as a view
            // already showing and rejects any new one.
            webViewManager.customView = null;
            webViewManager.customViewCallback.onCustomViewHidden();
            webViewManager.webView.setVisibility(View.VISIBLE);
            // onShowCustomView forced fullscreen on, so here it goes back to the configured
            // setting.
            if (webViewManager.activity instanceof BrowserActivity) {
                ((BrowserActivity) webViewManager.activity).setFullScreen(AppConfig.fullScreen);
            }
        }
        placeholder();
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url,
                             String message,
                             JsResult jsResult) {
        WebViewManager webViewManager = this.owner;
        Context context;
        // Both buttons settle the same JsResult through JsResultListener modes 1 and 0. Returning
        // true tells the engine the app handles the alert itself, so the page waits for that
        // result.
        try {
            Activity activity = webViewManager.activity;
            context = webViewManager.activity;

            DialogBuilder dialogBuilder =
                    new DialogBuilder(activity);
            String content =
                    context.getString(R.string.alert_title);
            dialogBuilder.title = content;
            dialogBuilder.message = message;

            String okString = context.getString(R.string.ok);

            final JsResultListener positiveClickListener =
                    new JsResultListener(jsResult, 1);
            dialogBuilder.positiveText = okString;
            dialogBuilder.positiveListener = positiveClickListener;
            String cancelString = context.getString(R.string.cancel);

            final JsResultListener negativeClickListener =
                    new JsResultListener(jsResult, 0);
            dialogBuilder.negativeText = cancelString;
            dialogBuilder.negativeListener = negativeClickListener;
            dialogBuilder.show();
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    public final boolean onJsConfirm(WebView webView, String s,
                               String message,
                               JsResult jsResult) {
        // Unlike onJsAlert, this has no try block, so an exception while building the dialog
        // propagates to the engine.
        WebViewManager webViewManager =
                this.owner;
        DialogBuilder dialogBuilder =
                new DialogBuilder(webViewManager.activity);
        Context context =
                webViewManager.activity;
        String title =
                context.getString(R.string.confirm_title);
        dialogBuilder.title = title;
        dialogBuilder.message = message;

        String okString =
                context.getString(R.string.ok);

        // Modes 3 and 2 are the confirm counterparts of the alert's 1 and 0, and they give the
        // page its true or false answer.
        final JsResultListener positiveClickListener =
                new JsResultListener(jsResult, 3);
        dialogBuilder.positiveText = okString;
        dialogBuilder.positiveListener = positiveClickListener;

        String cancelString =
                context.getString(R.string.cancel);

        final JsResultListener negativeClickListener =
                new JsResultListener(jsResult, 2);
        dialogBuilder.negativeText = cancelString;
        dialogBuilder.negativeListener = negativeClickListener;

        dialogBuilder.show();
        return true;
    }

    @Override
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        // The request is not answered inline. ActionTask mode 5 takes it, together with this
        // client, and runs it on the UI thread.
        this.owner.activity.runOnUiThread(new ActionTask(this, 5, permissionRequest));
        placeholder();
    }

    @Override
    public final void onProgressChanged(WebView webView,
                                  int newProgress) {
        WebViewManager webViewManager = this.owner;
        int webProgress = webViewManager.progress;
        // Worked case: owner progress is 96 and the engine reports 45, so the bar animates from 96
        // to 100 via animateProgress(96, 100, 100). The check needs both the stored value and the
        // new report to be far enough along.
        if (webProgress >= 95 && newProgress >= 40) {
            webViewManager.animateProgress(webProgress, 100, 100);
        }
        // From 40 percent the progress bar is hidden. From 60 percent below, the web view is made
        // visible if it was hidden.
        if (newProgress >= 40 && webViewManager.progressBar.getVisibility() == View.VISIBLE) {
            webViewManager.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && webViewManager.webView.getVisibility() != View.VISIBLE) {
            webViewManager.webView.setVisibility(View.VISIBLE);
        }

        super.onProgressChanged(webView, newProgress);

        placeholder();
    }

    @Override
    public final void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        WebViewManager webViewManager = this.owner;
        BrowserActivity browserActivity = webViewManager.host;

        // host may be null, and then the title is simply not shown anywhere.
        if (browserActivity != null) {
            browserActivity.updateTitle(title);
        }
        placeholder();
    }

    @Override
    public final void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        // The event is broadcast on the default EventBus before any view change, so subscribers
        // hear of fullscreen even when it is blocked.
        MessageEvent messageEvent =
                new MessageEvent(332341);
        EventBus.getDefault().post(messageEvent);
        String mode = AppConfig.orientationMode;
        placeholder();
        ignore("", "");
        // The portraitVideo flag records whether the configured orientation mode equals the
        // decoded value; onHideCustomView compares the same setting.
        CoreApplication.portraitVideo = decode("").equals(mode);
        CoreApplication.initialized = true;
        WebViewManager webViewManager = this.owner;
        Activity activity = webViewManager.activity;
        if (activity instanceof BrowserActivity) {
            ((BrowserActivity) activity).setFullScreen(true);
        }
        // When custom views are blocked, the engine is told at once that the view was hidden, and
        // nothing is attached.
        if (AppConfig.customViewBlocked) {
            customViewCallback.onCustomViewHidden();
        } else {
            webViewManager.webView.setVisibility(View.GONE);
            // A view is already showing, so the new one is refused through its callback and the
            // method returns early, which also skips the menu popup below.
            if (webViewManager.customView != null) {
                customViewCallback.onCustomViewHidden();
                super.onShowCustomView(view, customViewCallback);
                placeholder();
                return;
            }
            // A View can have only one parent, so addView would throw if the engine's view were
            // still attached elsewhere.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
            // The view is added full size to the decor view, above all activity content. Its
            // callback is kept so onHideCustomView can notify the engine later.
            webViewManager.customView = view;
            ((ViewGroup) webViewManager.activity.getWindow().getDecorView()).addView(webViewManager.customView, layoutParams);
            webViewManager.customViewCallback = customViewCallback;
        }
        // The menu popup drops down under the menu button, and a CountdownTimerTask is started
        // with the popup.
        if (AppConfig.popupEnabled) {
            BrowserActivity browserActivity = (BrowserActivity) webViewManager.activity;
            PopupWindow popupWindow = browserActivity.menuPopup;
            popupWindow.showAsDropDown(browserActivity.findViewById(R.id.menu_button));
            new CountdownTimerTask(popupWindow).start();
        }
        super.onShowCustomView(view, customViewCallback);

        placeholder();
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        WebViewManager webViewManager =
                this.owner;
        BrowserActivity browserActivity =
                (BrowserActivity) webViewManager.activity;
        // The callback is stored on the activity, which must deliver the chosen files to it later.
        // Returning true tells the engine a chooser is being handled.
        browserActivity.uploadCallbackX5 =
                valueCallback;
        browserActivity.showUploadMenu();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback callbackValue, String acceptType, String capture) {
        WebViewManager webViewManager = this.owner;

        BrowserActivity browserActivity =
                (BrowserActivity) webViewManager.activity;
        // This older chooser entry point uses a separate field from onShowFileChooser, so the
        // activity can tell which callback type to complete.
        browserActivity.uploadCallback =
                callbackValue;
        browserActivity.showUploadMenu();
        placeholder();
    }
}
