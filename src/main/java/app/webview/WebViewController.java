/*
 * Sets up a PlainWebView and its progress bar for browsing at construction time. It attaches the
 * JsBridge, the page-load and chrome clients, and the text zoom and settings taken from AppConfig
 * and shared preferences. It also holds the state those clients update later: progress, the
 * progress animator, the custom view and its callback, and the loading view. animateProgress
 * replaces any running progress animation, so at most one runs at a time.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.browser.BrowserActivity;
import app.browser.CoreApplication;
import app.browser.StringDecoder;
import app.browser.touch.PlainWebView;
import app.config.AppConfig;
import app.ui.SystemPageLoadClient;
import app.update.AppUtils;

public final class WebViewController {
    public final PlainWebView webView;
    public final ProgressBar progressBar;
    public final Activity activity;
    public final WebSettings settings;
    public final BrowserActivity host;
    public WebChromeClient.CustomViewCallback customViewCallback;
    public View customView;
    public int progress;
    public ValueAnimator progressAnimator;
    public View loadingView;

    public WebViewController(BrowserActivity bindActivity, PlainWebView webView, ProgressBar progressBar, Activity activity) {
        new ArrayList<>();
        this.progress = 0;
        // Both clients get this controller before its fields are set. They only read those fields
        // in callbacks, and those cannot fire until the clients are installed at the end of the
        // constructor.
        SystemPageLoadClient webViewClient = new SystemPageLoadClient(1, this);
        BrowserChromeClient webChromeClient = new BrowserChromeClient(this);
        this.host = bindActivity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.settings = webView.getSettings();
        JsBridge jsInterface = new JsBridge(this);
        placeholder();
        Calendar.getInstance();
        webView.addJavascriptInterface(jsInterface, StringDecoder.decodeText(decode("ZGbEk8eYY8SReDVyRHVzU0xZY2VXeElOcVlYWmhYMjlpYW1ISGxzU0RaY2VXeEkwPceYY8SRYWLEkw==")));
        this.settings.setBlockNetworkImage(false);
        // CoreApplication.instance must already be set, or construction fails with
        // IllegalStateException.
        Context context = CoreApplication.instance;
        if (context == null) {
            throw new IllegalStateException();
        }
        int textZoom = AppUtils.textZoom;
        SharedPreferences prefs = AppUtils.prefs;
        placeholder();
        Runtime.getRuntime();
        // The preferences object is created lazily and kept in a static field of AppUtils, so
        // every user shares one instance.
        if (prefs == null) {
            AppUtils.prefs = context.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
        }
        SharedPreferences currentPrefs = AppUtils.prefs;
        placeholder();
        VelocityTracker.obtain();
        // The saved zoom falls back to the current static value when no "ts" entry exists.
        int savedZoom = currentPrefs.getInt("ts", textZoom);
        AppUtils.textZoom = savedZoom;
        // Values under 50 are reset to 100 and written back with commit, which writes
        // synchronously. For example, a stored 30 becomes 100 both in memory and on disk.
        if (savedZoom < 50) {
            AppUtils.textZoom = 100;
            Context context2 = CoreApplication.instance;
            if (context2 == null) {
                throw new IllegalStateException();
            }
            if (AppUtils.prefs == null) {
                AppUtils.prefs = context2.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            }
            AppUtils.prefs.edit().putInt("ts", AppUtils.textZoom).commit();
        }
        this.settings.setTextZoom(AppUtils.textZoom);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        String str = AppConfig.userAgent;
        placeholder();
        ignore("", "");
        // An empty configured user agent leaves the engine's default in place.
        if (!"".equals(str)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }
        // The cache flag picks between the normal cache policy and always loading from the
        // network.
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        Context applicationContext = webView.getContext().getApplicationContext();
        placeholder();
        ignore("x5ZkxJXHmGPEkVllNmZpTVNOWWNlV3hJTmpZV05vWldISGxzU0RZV1BFanc9PceYY8SRw7rHnMSB",
                "x5ZkxJXHmGPEkVllNmZpTVNOWWNlV3hJTmpZV05vWldISGxzU0RZV1BFanc9PceYY8SRw7rHnMSB");
        // getDir creates the named app directory if it does not exist. The database path below
        // uses another directory obtained the same way.
        applicationContext.getDir(StringDecoder.decodeText(decode("x5ZkxJXHmGPEkVllNmZpTVNOWWNlV3hJTmpZV05vWldISGxzU0RZV1BFanc9PceYY8SRw7rHnMSB")), Context.MODE_MULTI_PROCESS).getPath();
        Context context3 = webView.getContext();
        placeholder();
        ignore("w7nun4jEg8eYY8SRN3ArSXc3bkVqMkhIbHNTRFpHRjBZV0poYzJWaHg1YkVnMlZseEpFPceYY8SRYceUxIM=",
                "w7nun4jEg8eYY8SRN3ArSXc3bkVqMkhIbHNTRFpHRjBZV0poYzJWaHg1YkVnMlZseEpFPceYY8SRYceUxIM=");
        settings.setDatabasePath(context3.getDir(StringDecoder.decodeText(decode("w7nun4jEg8eYY8SRN3ArSXc3bkVqMkhIbHNTRFpHRjBZV0poYzJWaHg1YkVnMlZseEpFPceYY8SRYceUxIM=")), Context.MODE_MULTI_PROCESS).getPath());
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        // The negative horizontal padding stretches the drawn bar slightly past the view's edges.
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);
        // The clients are installed last, after all settings, so the first callbacks see a fully
        // configured view.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        placeholder();
    }

    public static String placeholder() {
        return "v4t0r5jirgw9iys6hhcsw619tn67ve4e0ilkrh4gsgy42n14m";
    }

    public static void ignore(String str, String str2) {
    }

    /**
     * Works like ClickHandler.decode but splits on a different separator. Any failure returns the
     * input unchanged.
     */
    public static String decode(String encodedString) {
        final String encodedStringTwo;
        try {
            Parcel.obtain();
            byte[] decodedBytes = Base64.decode(encodedString, 0);
            VelocityTracker.obtain();
            String decoded = new String(decodedBytes);
            placeholder();
            ignore("\u01d8c\u0111", "\u01d8c\u0111");
            final String[] split = decoded.split("\u01d8c\u0111");
            Resources.getSystem();
            encodedStringTwo = split[1];
        } catch (Exception e) {
            placeholder();
            return encodedString;
        }
        Looper.getMainLooper();
        placeholder();
        Executors.defaultThreadFactory();
        placeholder();
        Parcel.obtain();
        final String returnString = encodedStringTwo.replace("\\'", "'");
        placeholder();
        ignore("\\n", "\\n");
        placeholder();
        Collections.emptyList();
        String encodedStringOne = returnString.replace("\\n", "\n");
        placeholder();
        ignore("\\r", "\\r");
        placeholder();
        String result = encodedStringOne.replace("\\r", "");
        Locale.getDefault();
        placeholder();
        return result;
    }

    public final void animateProgress(int start, int end, int duration) {
        ValueAnimator valueAnimator = this.progressAnimator;
        // Update listeners are removed before cancel, so the old animator cannot write stale
        // values into progress while the new one runs.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.progressAnimator.removeAllUpdateListeners();
            this.progressAnimator.cancel();
        }
        // Example: animateProgress(96, 100, 100) animates the value 96 to 100 over 100 ms, slowing
        // toward the end. ProgressUpdateListener and ProgressAnimatorListener, both in mode 0, get
        // this controller to apply each step.
        ValueAnimator ofInt = ValueAnimator.ofInt(start, end);
        this.progressAnimator = ofInt;
        ofInt.addUpdateListener(new ProgressUpdateListener(0, this));
        this.progressAnimator.addListener(new ProgressAnimatorListener(0, this));
        this.progressAnimator.setDuration(duration);
        this.progressAnimator.setInterpolator(new DecelerateInterpolator());
        this.progressAnimator.start();
        placeholder();
    }
}
