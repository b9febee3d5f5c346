/*
 * Builds the browser screen in onCreate: each web view gets its own page client, long-click
 * listener and download listener, and then one of them becomes currentWebView. loadUrl,
 * updateNavButtons and handleBackPress compare against currentWebView by identity to decide which
 * view gets each call. A stored agreement value decides whether the splash countdown and the SDK
 * and permission setup run at once, or whether the agreement panel stays up. A file input leaves a
 * callback in one of three upload fields, and onActivityResult or cancelFileChooser answers it
 * through giveUpload. onDestroy undoes the EventBus registration and the handler posts made here.
 */
package app.browser;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.ValueCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.browser.touch.PlainWebView;
import app.browser.touch.TouchWebView;
import app.config.AppConfig;
import app.dispatch.Callback;
import app.message.MessageCallback;
import app.permission.PermissionRequester;
import app.ui.ActionClickListener;
import app.ui.ActionClickListener2;
import app.ui.ClickHandler;
import app.ui.CountdownTimerTask;
import app.ui.DialogCancelListener;
import app.ui.DownloadHandler;
import app.ui.PageLoadClient;
import app.ui.PullRefreshHandler;
import app.ui.RepeatingTask;
import app.ui.SearchKeyListener;
import app.ui.SystemPageLoadClient;
import app.ui.UrlFocusListener;
import app.ui.UrlTextWatcher;
import app.update.AppUtils;
import app.update.MessageEvent;
import app.update.SystemLongClickListener;
import app.update.TbsLongClickListener;
import app.update.UpdateChecker;
import app.update.UpdateDialogClickListener;
import app.web.browser.R;
import app.webview.BrowserChromeClient;
import app.webview.WebViewController;
import app.webview.WebViewManager;
import compat.PermissionResultReceiver;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * The main screen: an address field, the page in the X5 or the system web view (AppConfig.useX5),
 * navigation, a download bar, and overlays for the splash or first-run agreement and for the
 * agreement pages.
 */
public class BrowserActivity extends Activity implements PermissionResultReceiver {
    /** The runtime permissions the browser asks for. */
    public static String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * onCreate sets both activity and context to this, so code holding either field reaches the
     * same instance.
     */
    public Activity activity;
    public BrowserActivity context;
    public View errorContainer;
    public WebView systemWebView;
    public View loadingContainer;
    public TextView statusText;
    public EditText urlInput;
    public PopupWindow menuPopup;
    public TouchWebView x5WebView;
    public PlainWebView fallbackWebView;
    /**
     * Set only in onCreate in the shown code, to x5WebView when AppConfig.useX5 is true and to
     * fallbackWebView otherwise; the other view is set to GONE.
     */
    public ViewGroup currentWebView;
    /**
     * The last address passed to loadUrl, stored before the load starts.
     */
    public String currentUrl;
    public View bottomBar;
    public TextView bottomTitle;
    public Button leftButton;
    public Button centerButton;
    public Button rightButton;
    public MessageCallback messageHandler;
    public Handler mainHandler;
    /**
     * onActivityResult reads this for request code 11, so it must hold the photo's address before
     * that request is made.
     */
    public Uri cameraImageUri;
    /**
     * Each of the three upload callbacks waits for one answer from giveUpload, which calls
     * whichever are set and then nulls all three; the X5 and system ones take a Uri array,
     * uploadCallback a single Uri.
     */
    public ValueCallback uploadCallbackX5;
    public ValueCallback uploadCallback;
    public android.webkit.ValueCallback uploadCallbackSystem;
    /**
     * A non-null customView here, or in systemController, means a full-screen video is showing,
     * and handleBackPress leaves it before anything else.
     */
    public WebViewManager x5Manager;
    public WebViewController systemController;
    private View backButton;
    private View forwardButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // setContentView has to come before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.activity_browser);
        messageHandler = new MessageCallback(this);
        mainHandler = new Handler(Looper.getMainLooper());
        // Registration is what lets onMessageEvent receive events; onDestroy unregisters so the
        // bus drops its reference to this activity.
        EventBus.getDefault().register(this);

        errorContainer = findViewById(R.id.error_container);
        systemWebView = findViewById(R.id.system_web_view);
        loadingContainer = findViewById(R.id.loading_container);
        statusText = findViewById(R.id.status_text);
        urlInput = findViewById(R.id.url_input);
        x5WebView = findViewById(R.id.x5_web_view);
        fallbackWebView = findViewById(R.id.fallback_web_view);
        bottomBar = findViewById(R.id.bottom_bar);
        bottomTitle = findViewById(R.id.bottom_title);
        leftButton = findViewById(R.id.left_button);
        centerButton = findViewById(R.id.center_button);
        rightButton = findViewById(R.id.right_button);
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);

        ProgressBar progress = findViewById(R.id.progress_bar);
        // Both controllers get the same progress bar, since loadUrl only ever loads into the
        // current view.
        x5Manager = new WebViewManager(this, x5WebView, progress, this);
        systemController = new WebViewController(this, fallbackWebView, progress, this);
        x5WebView.setWebViewClient(new PageLoadClient(0, this));
        x5WebView.setDrawingCacheEnabled(true);
        fallbackWebView.setWebViewClient(new SystemPageLoadClient(0, this));
        x5WebView.setOnLongClickListener(new TbsLongClickListener(this, x5WebView));
        fallbackWebView.setOnLongClickListener(new SystemLongClickListener(this, fallbackWebView));
        x5WebView.setDownloadListener(new Callback(1, this));
        fallbackWebView.setDownloadListener(new DownloadHandler(this));
        // With useX5 true the X5 view is current and the system view is hidden; with false it is
        // the reverse.
        currentWebView = AppConfig.useX5 ? x5WebView : fallbackWebView;
        (AppConfig.useX5 ? fallbackWebView : x5WebView).setVisibility(View.GONE);
        PtrClassicFrameLayout refreshLayout = findViewById(R.id.refresh_layout);
        // The refresh handler gets mode 0 for X5 and 1 for the system view, and wraps whichever
        // view is current.
        refreshLayout.setHandler(new PullRefreshHandler(messageHandler, refreshLayout, AppConfig.useX5 ? 0 : 1),
                currentWebView);

        urlInput.setOnKeyListener(new SearchKeyListener(this));
        urlInput.setOnFocusChangeListener(new UrlFocusListener(this, 0));
        urlInput.addTextChangedListener(new UrlTextWatcher(this, 0));
        // buttons and actions pair up by index, so both arrays must keep the same length and
        // order; for example close_button gets action 0, landscape_button action 3 and
        // privacy_button action 14, and actions 1 and 2 are not given to any button here.
        int[] buttons = {R.id.close_button, R.id.landscape_button, R.id.back_button, R.id.forward_button,
                R.id.portrait_button, R.id.reload_button, R.id.home_button, R.id.exit_button,
                R.id.camera_button, R.id.retry_button, R.id.agree_button, R.id.terms_button, R.id.privacy_button};
        int[] actions = {0, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
        for (int i = 0; i < buttons.length; i++) {
            findViewById(buttons[i]).setOnClickListener(new ActionClickListener(this, actions[i]));
        }
        findViewById(R.id.skip_button).setOnClickListener(new ClickHandler(this, false, 0));

        View menu = getLayoutInflater().inflate(R.layout.menu_popup, null);
        menuPopup = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // The menu is dismissed first, then the dialog listener's onClick is called directly with
        // a null dialog and index 0, so that listener must cope with a null dialog.
        menu.findViewById(R.id.register_button).setOnClickListener(v -> {
            menuPopup.dismiss();
            new UpdateDialogClickListener(this, getString(R.string.app_name), AppConfig.registrationSalt)
                    .onClick(null, 0);
        });
        findViewById(R.id.menu_button).setOnClickListener(v -> menuPopup.showAsDropDown(v));

        // The agreement is stored by ActionClickListener case 12, under the same names.
        String key = StringDecoder.decodeText(ActionClickListener.decodeBase64Segment("x5xlxIlhYcSFWkdYRWsySEhsc1NEYUdGelFXZHlaV1ZrVEdGM1ljZVd4SVBEdWNlV3hKTT1hYcSFYWXEiw=="));
        String agreed = getSharedPreferences(StringDecoder.decodeText(ActionClickListener.decodeBase64Segment("x5THmMSNYWHEhVltUEVsV0hIbHNTRFkyOXVabWxuWWNlV3hJUER1c1dyeElFPWFhxIVhZsSP")), MODE_PRIVATE)
                .getString(key, null);
        // equals is called on the constant, so a missing preference (null) takes the else branch.
        // Until a matching value is stored, the agreement panel stays and the status text and skip
        // button are hidden. Once it matches, the panel goes, countdown mode 0 starts and the SDK
        // and permissions are set up.
        if (ActionClickListener.decodeBase64Segment("x5vaxLcjOrQNmOG0VXUgoCVKeH4xvBBZ").equals(agreed)) {
            findViewById(R.id.agreement_panel).setVisibility(View.GONE);
            new CountdownTimerTask(this, 0).start();
            initSdksAndPermissions();
        } else {
            statusText.setVisibility(View.GONE);
            findViewById(R.id.skip_button).setVisibility(View.GONE);
        }
        // The clipboard task is posted on mainHandler, so the removeCallbacksAndMessages call in
        // onDestroy also stops it.
        if (AppConfig.clearClipboard) {
            mainHandler.post(new RepeatingTask(this, mainHandler, 0));
        }
        if (!AppConfig.updateUrl.isEmpty()) {
            // The update check runs on its own thread so that its network access stays off the
            // main thread.
            new Thread(new UpdateChecker(false, this, AppConfig.updateUrl)).start();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Drops every pending post on both handlers, so no queued task such as the clipboard
        // RepeatingTask runs after the activity is gone.
        mainHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Only code 332341 does anything here: it starts CountdownTimerTask in mode 1, while the
        // agreement path in onCreate starts mode 0.
        if (event.code == 332341) {
            new CountdownTimerTask(this, 1).start();
        }
    }

    public void loadUrl(String url) {
        currentUrl = url;
        // Only the current view receives the address; the hidden view is never loaded.
        if (currentWebView == x5WebView) {
            x5WebView.loadUrl(url);
        } else {
            fallbackWebView.loadUrl(url);
        }
    }

    /** Loads the home address; without loading enabled the splash goes at once. */
    public void loadHomeUrl() {
        if (!AppConfig.loadingEnabled) {
            loadingContainer.setVisibility(View.GONE);
        }
        loadUrl(AppConfig.homeUrl);
    }

    /** Loads what was typed in the address field; nothing when it is empty. */
    public void handleUrlInput(String text) {
        String url = text.trim();
        if (!url.isEmpty()) {
            loadUrl(url.contains("://") ? url : "http://" + url);
        }
    }

    public void updateTitle(String title) {
        // Skipped while the field has focus, so a page title does not overwrite what the user is
        // typing.
        if (!urlInput.hasFocus()) {
            urlInput.setText(title);
        }
    }

    public void updateNavButtons() {
        boolean x5 = currentWebView == x5WebView;
        // The buttons follow only the current view's history.
        backButton.setEnabled(x5 ? x5WebView.canGoBack() : fallbackWebView.canGoBack());
        forwardButton.setEnabled(x5 ? x5WebView.canGoForward() : fallbackWebView.canGoForward());
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /** Leaves a full-screen video, else goes back in history, else asks whether to exit. */
    public void handleBackPress() {
        // The order matters: an X5 full-screen video is closed first, then a system one, then a
        // history step in the current view. The exit dialog appears only when none of these
        // applies.
        if (x5Manager.customView != null) {
            new app.webview.ChromeClient(x5Manager).onHideCustomView();
        } else if (systemController.customView != null) {
            new BrowserChromeClient(systemController).onHideCustomView();
        } else if (currentWebView == x5WebView && x5WebView.canGoBack()) {
            x5WebView.goBack();
        } else if (currentWebView == fallbackWebView && fallbackWebView.canGoBack()) {
            fallbackWebView.goBack();
        } else {
            // Yes runs ActionClickListener2 action 3; No only closes the dialog.
            new AlertDialog.Builder(this).setTitle(R.string.tip).setMessage(R.string.exit_message)
                    .setPositiveButton(R.string.yes, new ActionClickListener2(this, 3))
                    .setNegativeButton(R.string.no, null).show();
        }
    }

    public void initSdksAndPermissions() {
        // The X5 engine is set up with a null callback, so its readiness is not reported here;
        // permissions are requested only when at least one is missing.
        QbSdk.initX5Environment(getApplicationContext(), null);
        if (!AppUtils.checkPermissions(this, permissions)) {
            PermissionRequester.requestPermissions(this, permissions);
        }
    }

    public static boolean isHttpLike(Context context, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    /** Hands an intent: address or another app's scheme to the app that takes it. */
    public static void openIntentUri(Context context, String url) {
        try {
            // Parses an intent: URI or a plain address into an Intent. Adding BROWSABLE and
            // clearing the component makes the system resolve the target among browsable
            // activities, instead of using a class named in the URI. A parse error or a missing
            // app ends in a toast.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            context.startActivity(intent);
        } catch (Exception e) {
            AppUtils.showToast(context, e.getMessage());
        }
    }

    /** Opens the address in the system browser. */
    public static void launchExternalApp(Activity activity, String url) {
        try {
            // ACTION_VIEW lets the system pick the app for the address; when no app takes it, the
            // exception's message is shown as a toast.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            AppUtils.showToast(activity, e.getMessage());
        }
    }

    /** Hands a download or update link to the system browser when AppConfig says so or it is not http. */
    public boolean loadUrlOrRedirect(Activity activity, String url) {
        if (AppConfig.downloadInBrowser || !isHttpLike(activity, url)) {
            launchExternalApp(activity, url);
            return true;
        }
        return false;
    }

    /** Whether storage may be written; when not, the permissions are asked for. */
    public boolean checkStoragePermission() {
        // Only the write permission is tested, but when it is missing all three entries of
        // permissions are requested; false means it is not granted yet.
        if (AppUtils.checkPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            return true;
        }
        PermissionRequester.requestPermissions(this, permissions);
        return false;
    }

    public void cancelFileChooser() {
        // Answering with null tells the page that no file was chosen.
        giveUpload(null);
    }

    /** Hands the picked file, or null, to whichever page callback waits, once. */
    private void giveUpload(Uri uri) {
        // A picked uri u becomes {u} for the array-taking callbacks, and null stays null for all
        // three.
        Uri[] uris = uri == null ? null : new Uri[]{uri};
        if (uploadCallbackX5 != null) {
            uploadCallbackX5.onReceiveValue(uris);
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(uri);
        }
        if (uploadCallbackSystem != null) {
            uploadCallbackSystem.onReceiveValue(uris);
        }
        // Nulling all three after answering gives each callback exactly one answer; a later result
        // then finds nothing waiting.
        uploadCallbackX5 = null;
        uploadCallback = null;
        uploadCallbackSystem = null;
    }

    public void clearClipboard() {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
    }

    /** Offers a camera photo or a picked file for the page's file input. */
    public void showUploadMenu() {
        // The chosen row goes to ActionClickListener2 action 2; back or an outside touch goes to
        // DialogCancelListener instead of a choice.
        new AlertDialog.Builder(this).setItems(R.array.upload_choices, new ActionClickListener2(this, 2))
                .setOnCancelListener(new DialogCancelListener(this)).show();
    }

    public void setFullScreen(boolean fullScreen) {
        // Adds or clears FLAG_FULLSCREEN on this window only; repeating the same value changes
        // nothing.
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two upload request codes are handled; any other result is ignored here.
        if (requestCode == 11 || requestCode == 10000) {
            Uri uri = null;
            if (resultCode == RESULT_OK) {
                // Code 11 answers with cameraImageUri, the address set before that request; code
                // 10000 answers with the Uri in data, or null when data is null. Any result other
                // than RESULT_OK, such as backing out, gives null and so cancels the upload.
                uri = requestCode == 11 ? cameraImageUri : data == null ? null : data.getData();
            }
            giveUpload(uri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The first denied result shows one non-cancelable dialog offering settings or retry, then
        // returns, so several denials still give a single dialog. When everything is granted, or
        // the results are empty, nothing happens.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this).setTitle(R.string.tip).setMessage(R.string.permission_denied)
                        .setCancelable(false)
                        .setPositiveButton(R.string.settings, new ActionClickListener2(this, 0))
                        .setNegativeButton(R.string.retry, new ActionClickListener2(this, 1)).show();
                return;
            }
        }
    }
}
