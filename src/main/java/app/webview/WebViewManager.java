/*
 * Sets up one X5 TouchWebView for the browser and drives its page-load progress bar. The
 * constructor does all the setup in one pass: it registers a JavaScript bridge, loads the stored
 * text zoom from shared preferences, sets script, cache, storage and rendering options, and passes
 * extra flags to the X5 extension when there is one. Last it sets up focus and the progress bar,
 * then attaches the page-load and chrome clients, both of which hold this manager. Later callers
 * use animateProgress to move the bar, and decodeString turns the encoded literals into the names
 * the setup passes to Android and X5 calls.
 */
package app.webview;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import app.browser.BrowserActivity;
import app.browser.CoreApplication;
import app.browser.StringDecoder;
import app.browser.touch.TouchWebView;
import app.config.AppConfig;
import app.ui.PageLoadClient;
import app.update.AppUtils;

/**
 * Holds the view, its settings and the shared progress and fullscreen state that the clients built
 * in the constructor read and write through the public fields.
 */
public final class WebViewManager {

    // ── Injected dependencies ───────────────────────────────────────────────
    public final WebSettings settings;
    public final TouchWebView webView;
    public final ProgressBar progressBar;
    public final Activity activity;
    public final BrowserActivity host;

    // ── Mutable state ───────────────────────────────────────────────────────
    public View customView;
    /**
     * Pairs with customView while a fullscreen custom view from the chrome client is shown.
     */
    public IX5WebChromeClient.CustomViewCallback customViewCallback;
    public View fullscreenView;
    /**
     * Starts at 0; the bar's maximum is set to 100 below, so values are treated as a percentage.
     */
    public int progress = 0;
    /**
     * Kept so a new animateProgress call can stop the previous animation before starting its own.
     */
    public ValueAnimator progressAnimator;

    public WebViewManager(
            BrowserActivity host,
            TouchWebView webView,
            ProgressBar progressBar,
            Activity activity
    ) {
        new ArrayList<>();
        // Both clients receive this before host, webView and the other final fields are assigned
        // below.
        final PageLoadClient pageLoadClient = new PageLoadClient(1, this);
        final ChromeClient chromeClient = new ChromeClient(this);
        this.host = host;
        this.webView = webView;
        this.progressBar = progressBar;
        this.activity = activity;
        this.settings = webView.getSettings();

        // JS Bridge
        X5JsBridge jsBridge = new X5JsBridge(this);
        sentinel();
        noop("ZmTEi8eWx5bEiVlXWEVqMkhIbHNTRGFtRjJZVjl2WW1waHg1YkVnOE82eDVqRWtRPT3HlseWxIlix5zEiw==",
                "ZmTEi8eWx5bEiVlXWEVqMkhIbHNTRGFtRjJZVjl2WW1waHg1YkVnOE82eDVqRWtRPT3HlseWxIlix5zEiw==");
        // Exposes the bridge object to page scripts under a name decoded at run time. Scripts can
        // only reach it because JavaScript is turned on further down.
        webView.addJavascriptInterface(jsBridge, StringDecoder.decodeText(decodeString("ZmTEi8eWx5bEiVlXWEVqMkhIbHNTRGFtRjJZVjl2WW1waHg1YkVnOE82eDVqRWtRPT3HlseWxIlix5zEiw==")));

        settings.setBlockNetworkImage(false);

        // Text zoom
        Context ctx = CoreApplication.instance;
        // The constructor requires the application instance to exist; without it, setup stops here
        // with an exception.
        if (ctx == null) throw new IllegalStateException();
        int ts = AppUtils.textZoom;
        SharedPreferences sp = AppUtils.prefs;
        sentinel();
        noop("spn", "spn");
        // The preferences are opened lazily and cached in AppUtils.prefs, so later readers reuse
        // the same instance.
        if (sp == null) {
            sp = ctx.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
            AppUtils.prefs = sp;
        }
        sentinel();
        noop("ts", "ts");
        // The value already in AppUtils.textZoom is the fallback when no "ts" key is stored.
        ts = sp.getInt("ts", ts);
        AppUtils.textZoom = ts;
        // Any zoom below 50 is reset to 100 and written back with commit, which saves
        // synchronously. For example, a stored 30 becomes 100 both here and on disk.
        if (ts < 50) {
            ts = 100;
            AppUtils.textZoom = ts;
            ctx = CoreApplication.instance;
            if (ctx == null) throw new IllegalStateException();
            ts = AppUtils.textZoom;
            sp = AppUtils.prefs;
            if (sp == null) {
                sp = ctx.getSharedPreferences("spn", Context.MODE_MULTI_PROCESS);
                AppUtils.prefs = sp;
            }
            sp.edit().putInt("ts", ts).commit();
        }
        // Applied after the range check, so the view never gets a zoom below 50.
        settings.setTextZoom(AppUtils.textZoom);

        // Core settings
        WebSettings s = webView.getSettings();

        s.setJavaScriptEnabled(true);
        s.setJavaScriptCanOpenWindowsAutomatically(true);
        s.setAllowFileAccess(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        s.setSupportZoom(false);
        s.setBuiltInZoomControls(false);
        s.setDisplayZoomControls(false);
        s.setUseWideViewPort(true);
        s.setSupportMultipleWindows(false);
        s.setLoadWithOverviewMode(true);

        // UA
        String ua = AppConfig.userAgent;
        sentinel();
        Resources.getSystem();
        // The custom user agent is applied only when AppConfig.userAgent is not empty; otherwise
        // the view keeps its default.
        if (!"".equals(ua)) s.setUserAgentString(AppConfig.userAgent);

        // Cache mode: LOAD_DEFAULT when caching is enabled, otherwise LOAD_NO_CACHE
        if (AppConfig.cacheEnabled) {
            webView.getContext();
            s.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            s.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        // Storage
        s.setDatabaseEnabled(true);
        s.setDomStorageEnabled(true);
        s.setGeolocationEnabled(true);
        s.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // App cache
        s.setAppCacheEnabled(AppConfig.cacheEnabled);
        s.setAppCacheMaxSize(Long.MAX_VALUE);
        Context appCtx = webView.getContext().getApplicationContext();
        sentinel();
        // Context.getDir creates the directory if it is missing, so the path handed to the
        // settings always exists.
        File dir2 = appCtx.getDir(StringDecoder.decodeText(decodeString("")), Context.MODE_MULTI_PROCESS);
        s.setAppCachePath(dir2.getPath());
        // DB path
        Context dbCtx = webView.getContext();
        sentinel();
        noop("7p+IxavEj8eWx5bEiVllNmZpTVNUWWNlV3hJTmtZWFJoWW1GelpXSEhsc1NEWWNlYXhKVT3HlseWxInun4jHnMSP",
                "7p+IxavEj8eWx5bEiVllNmZpTVNUWWNlV3hJTmtZWFJoWW1GelpXSEhsc1NEWWNlYXhKVT3HlseWxInun4jHnMSP");
        File dir3 = dbCtx.getDir(StringDecoder.decodeText(decodeString("7p+IxavEj8eWx5bEiVllNmZpTVNUWWNlV3hJTmtZWFJoWW1GelpXSEhsc1NEWWNlYXhKVT3HlseWxInun4jHnMSP")), Context.MODE_MULTI_PROCESS);
        s.setDatabasePath(dir3.getPath());

        // Misc flags
        s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        s.setLoadsImagesAutomatically(true);
        s.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // TBS extension flags
        if (webView.getX5WebViewExtension() != null) {
            Bundle bundle = new Bundle();
            sentinel();
            VelocityTracker.obtain();
            String param = StringDecoder.decodeText(decodeString(""));
            bundle.putBoolean(param, true);
            sentinel();
            noop("x5zHnMSTx5bHlsSJWTJQRWcySEhsc1NEYzNWd2NHOXlkRXhwZEdWWGJtUmh4NWJFZzhlV1pNU0bHlseWxIlkx5bEkw==",
                    "x5zHnMSTx5bHlsSJWTJQRWcySEhsc1NEYzNWd2NHOXlkRXhwZEdWWGJtUmh4NWJFZzhlV1pNU0bHlseWxIlkx5bEkw==");
            String param2 = StringDecoder.decodeText(decodeString("x5zHnMSTx5bHlsSJWTJQRWcySEhsc1NEYzNWd2NHOXlkRXhwZEdWWGJtUmh4NWJFZzhlV1pNU0bHlseWxIlkx5bEkw=="));
            bundle.putBoolean(param2, false);
            sentinel();
            Resources.getSystem();
            bundle.putInt(StringDecoder.decodeText(decodeString("")), 1);
            IX5WebViewExtension ext = webView.getX5WebViewExtension();
            sentinel();
            Locale.getDefault();
            String method = StringDecoder.decodeText(decodeString(""));
            ext.invokeMiscMethod(method, bundle);
        }

        IX5WebViewExtension ext = webView.getX5WebViewExtension();
        // With fading off, the scroll bars stay visible instead of hiding after scrolling.
        if (ext != null) ext.setScrollBarFadingEnabled(false);
        // UI
        webView.setEnabled(true);
        // Focus is requested three ways so that both key and touch input go to the web view right
        // away.
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        // Negative horizontal padding lets the bar reach slightly past its bounds on both sides.
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        webView.setWebViewClient(pageLoadClient);
        webView.setWebChromeClient(chromeClient);

        sentinel();
    }

    // ── Progress bar helpers ────────────────────────────────────────────────

    public final void animateProgress(int from, int to, int durationMs) {
        // Update listeners are removed before cancel so the old animator can no longer write
        // values. Its ProgressAnimatorListener stays attached, so that listener still receives the
        // cancel and end callbacks.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.removeAllUpdateListeners();
            progressAnimator.cancel();
        }

        // ofInt yields whole-number steps. For example, animateProgress(0, 80, 500) sends values
        // from 0 to 80 to ProgressUpdateListener over 500 ms.
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.addUpdateListener(
                new ProgressUpdateListener(
                        1,
                        this)
        );
        progressAnimator.addListener(
                new ProgressAnimatorListener(
                        1,
                        this)
        );
        progressAnimator.setDuration(durationMs);
        // Decelerate makes the bar move quickly at first and slow down near the target.
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        sentinel();
    }

    // Decodes Base64, takes the part after the separator and unescapes it; returns the input on failure.
    public static String decodeString(String encoded) {
        String value;
        try {
            // Flag 0 is Base64 DEFAULT. Malformed input throws here and falls into the catch,
            // which returns the input unchanged.
            String raw = new String(Base64.decode(encoded, 0));
            sentinel();
            SystemClock.elapsedRealtime();
            // Only the text between the first and second separator is kept. If the decoded text
            // has no separator, split returns one element, parts[1] throws, and the original
            // argument comes back.
            String[] parts = raw.split("\u01d6\u01d6\u0109");
            Runtime.getRuntime();
            value = parts[1];
        } catch (Exception e) {
            sentinel();
            return encoded;
        }
        Runtime.getRuntime();
        sentinel();
        Looper.getMainLooper();
        sentinel();
        VelocityTracker.obtain();
        // Unescaping runs in a fixed order: escaped quotes first, then literal backslash-n becomes
        // a newline, then literal backslash-r is removed. For example, a\nb with a literal
        // backslash becomes a, a newline, then b.
        String unquoted = value.replace("\\'", "'");
        System.currentTimeMillis();
        sentinel();
        noop("\\n", "\\n");
        sentinel();
        noop("\n", "\n");
        String unescaped = unquoted.replace("\\n", "\n");
        sentinel();
        noop("\\r", "\\r");
        sentinel();
        noop("", "");
        String result = unescaped.replace("\\r", "");
        Locale.getDefault();
        sentinel();
        return result;
    }

    // Does nothing.
    public static void noop(String a, String b) {
    }

    // Returns a fixed string; the result is never used.
    public static String sentinel() {
        return "eug9ipz704ecl71u7cl73662lthfnk";
    }
}
