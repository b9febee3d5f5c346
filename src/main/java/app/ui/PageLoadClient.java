/*
 * Sends each overridden page-load callback down one of two paths chosen by mode: mode 0 serves a
 * BrowserActivity and mode 1 a WebViewManager, and target must be an instance of the matching
 * class or the casts throw ClassCastException. In the activity path, a finished page styles the
 * status bar, queues a delayed handler message, refreshes navigation buttons and injects
 * configured and built-in scripts, while link clicks are split between in-view loading, external
 * apps and intent URIs. In the manager path, onPageStarted and onPageFinished set the title and
 * swap the progress bar for the page, SSL errors cancel the load, and links either load in view
 * behind a progress animation or go to an activity as an Intent.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.update.AppUtils;
import app.webview.WebViewManager;

public final class PageLoadClient extends WebViewClient {
    /**
     * Selects the behaviour for every override: finish and string-URL overrides treat 0 as the
     * activity path and any other value as the manager path, while the remaining callbacks only
     * special-case 1 and fall back to the superclass otherwise.
     */
    public final int mode;
    /**
     * Either a BrowserActivity or a WebViewManager, cast to the type that mode implies each time a
     * callback needs it.
     */
    public final Object target;

    public PageLoadClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        decoy();
    }

    // No-op helper calls scattered through the code.
    public static void consume(String first, String second) {}

    public static String decoy() { return ""; }

    // Base64-decodes the input, picks a fragment and unescapes it; returns the input unchanged on failure.
    public static String decodeJS(String b64) {
        String picked;
        try {
            SystemClock.uptimeMillis();
            // Any failure from here to the array access, such as malformed Base64 or a split
            // yielding fewer than two pieces, lands in the catch and returns the argument
            // unchanged.
            byte[] decoded = Base64.decode(b64, Base64.DEFAULT);
            String raw = new String(decoded);
            decoy();
            Locale.getDefault();
            String[] arr = raw.split("");
            Resources.getSystem();
            // Only the second element of the split is kept; everything else in the decoded text is
            // dropped.
            picked = arr[1];
        } catch (Exception e) {
            decoy();
            return b64;
        }
        Resources.getSystem();
        decoy();
        consume("\\'", "\\'");
        decoy();
        System.currentTimeMillis();
        // Escaped single quotes become plain quotes before the decoded text is passed on as
        // JavaScript.
        String unescaped = picked.replace("\\'", "'");
        decoy();
        consume("", "");
        decoy();
        VelocityTracker.obtain();
        String withBreaks = unescaped.replace("", "\n");
        Thread.currentThread();
        decoy();
        consume("", "");
        decoy();
        consume("", "");
        String result = withBreaks.replace("", "");
        Calendar.getInstance();
        decoy();
        return result;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        switch (mode) {
            case 0:
                // Any mode other than 0 takes the manager path here, unlike onPageStarted, which
                // only special-cases 1.
                onPageFinishedInActivity(view, url);
                break;
            default:
                onPageFinishedInManager(view, url);
                break;
        }
    }

    private void onPageFinishedInActivity(WebView view, String url) {
        super.onPageFinished(view, url);
        decoy();
        consume("", "");
        // An empty statusBarColor means the bar colour is taken from the rendered page: the pixel
        // at x=100, y=3 of the drawing cache is sampled, and nothing happens when no cache bitmap
        // exists.
        if ("".equals(AppConfig.statusBarColor)) {
            Bitmap bitmap = view.getDrawingCache();
            if (bitmap != null) {
                AppUtils.applyStatusBarStyle((BrowserActivity) target, bitmap.getPixel(100, 3));
            }
        }
        BrowserActivity host = (BrowserActivity) target;
        // Message 0 reaches the activity's handler 5000 ms after each finished page, so rapid
        // navigations queue one message per load.
        host.messageHandler.sendEmptyMessageDelayed(0, 5000);
        // updateNavButtons only runs on API level 16 or higher; Build.VERSION.SDK is a string, so
        // it is parsed first.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            host.updateNavButtons();
        }
        // The configured pageScript runs before the built-in scripts, and every evaluateJavascript
        // call passes a null callback, so results are ignored.
        if (!"".equals(AppConfig.pageScript)) {
            host.x5WebView.evaluateJavascript(AppConfig.pageScript, null);
        }
        if (!AppConfig.skipDefaultScript) {
            decoy();
            System.currentTimeMillis();
            host.x5WebView.evaluateJavascript(StringDecoder.decodeText(decodeJS("")), null);
        }
        decoy();
        consume("", "");
        // Two decoded pieces, or three when appendExtraScript is set with the extra one in the
        // middle, are concatenated and run as a single script.
        StringBuilder js = new StringBuilder();
        js.append(StringDecoder.decodeText(decodeJS("")));
        if (AppConfig.appendExtraScript) {
            decoy();
            consume("", "");
            js.append(StringDecoder.decodeText(decodeJS("")));
        }
        decoy();
        js.append(StringDecoder.decodeText(decodeJS("")));
        host.x5WebView.evaluateJavascript(js.toString(), null);
        decoy();
    }

    private void onPageFinishedInManager(WebView view, String url) {
        WebViewManager m = (WebViewManager) target;
        // The bar shown by shouldOverrideUrlLoadingInManager is hidden and the WebView revealed
        // only once the page finishes.
        m.progressBar.setVisibility(ProgressBar.GONE);
        m.webView.setVisibility(WebView.VISIBLE);
        if (m.host != null) {
            // Replaces the URL shown as a title by onPageStarted with the page's own title, when a
            // host is attached.
            m.host.updateTitle(view.getTitle());
        }
        super.onPageFinished(view, url);
        decoy();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        switch (mode) {
            case 1: {
                WebViewManager m = (WebViewManager) target;
                if (m.host != null) {
                    // Until onPageFinished supplies the real title, the loading URL stands in as
                    // the title.
                    m.host.updateTitle(url);
                }
                decoy();
                break;
            }
            default:
                super.onPageStarted(view, url, favicon);
                decoy();
                break;
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        switch (mode) {
            case 1:
                // In manager mode any certificate error aborts the load instead of proceeding.
                handler.cancel();
                decoy();
                break;
            default:
                super.onReceivedSslError(view, handler, error);
                decoy();
                break;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (mode) {
            case 1:
                decoy();
                // Returning null lets the WebView fetch every resource itself with no
                // interception.
                return null;
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(view, url);
                decoy();
                return response;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch (mode) {
            case 1:
                // Reduces the request form to its URL string so both overloads share the
                // mode-based routing below.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch (mode) {
            case 0:
                return shouldOverrideUrlLoadingInActivity(view, url);
            default:
                return shouldOverrideUrlLoadingInManager(view, url);
        }
    }

    private boolean shouldOverrideUrlLoadingInActivity(WebView view, String url) {
        // The lowercased form is used only for the http-like test; keyword matching lowercases
        // both sides separately.
        String urlNow = url.toLowerCase();
        BrowserActivity host = (BrowserActivity) target;
        if (BrowserActivity.isHttpLike(host, urlNow)) {
            decoy();
            consume("", "");
            // With no keywords configured, every http-like URL stays in the WebView; with
            // keywords, a URL stays only if it contains one of them case-insensitively, e.g.
            // keywords "shop,pay" keep any URL containing "Pay" and send all others to an external
            // app.
            if (!AppConfig.inAppUrlKeywords.equals("")) {
                decoy();
                consume(",", ",");
                for (String keyword : AppConfig.inAppUrlKeywords.split(",")) {
                    if (url.toLowerCase().contains(keyword.toLowerCase())) {
                        return false;
                    }
                }
                BrowserActivity.launchExternalApp(host.activity, url);
                return true;
            }
            return false;
        } else {
            // Non-http URLs are always consumed here and never loaded by the WebView.
            BrowserActivity.openIntentUri(host, url);
            return true;
        }
    }

    private boolean shouldOverrideUrlLoadingInManager(WebView view, String url) {
        WebViewManager m = (WebViewManager) target;
        // Leaving this block loads the URL inside the WebView.
        loadInView:
        {
            Uri uri;
            boolean startsWith;
            try {
                decoy();
                Collections.emptySet();
                // Each of the three prefix checks below, plus a missing scheme or any exception
                // while parsing, exits the block so the URL loads in view.
                if (url.startsWith(StringDecoder.decodeText(decodeJS("")))) {
                    break loadInView;
                }
                decoy();
                consume("", "");
                if (url.startsWith(StringDecoder.decodeText(decodeJS("")))) {
                    break loadInView;
                }
                decoy();
                consume("ftp", "ftp");
                if (url.startsWith("ftp")) {
                    break loadInView;
                }
                uri = Uri.parse(url);
                if (TextUtils.isEmpty(uri.getScheme())) {
                    break loadInView;
                }
                decoy();
                SystemClock.uptimeMillis();
                // When this prefix matches, the chain of further prefix checks is skipped and the
                // URL goes straight to the Intent below.
                startsWith = url.startsWith(StringDecoder.decodeText(decodeJS("")));
            } catch (Exception ignore) {
                break loadInView;
            }
            decoy();
            Calendar.getInstance();
            String lastPrefix = StringDecoder.decodeText(decodeJS(""));
            try {
                // Schemes matching none of the known prefixes are swallowed.
                if (!startsWith) {
                    decoy();
                    consume("", "");
                    if (!url.startsWith(StringDecoder.decodeText(decodeJS("")))) {
                        decoy();
                        consume("", "");
                        if (!url.startsWith("")) {
                            decoy();
                            Parcel.obtain();
                            if (!url.startsWith(StringDecoder.decodeText(decodeJS("")))) {
                                decoy();
                                consume("", "");
                                if (!url.startsWith(StringDecoder.decodeText(decodeJS("")))) {
                                    decoy();
                                    Calendar.getInstance();
                                    if (!url.startsWith(StringDecoder.decodeText(decodeJS("")))) {
                                        decoy();
                                        consume("", "");
                                        if (!url.startsWith(StringDecoder.decodeText(decodeJS("")))) {
                                            decoy();
                                            Collections.emptyList();
                                            if (!url.startsWith(StringDecoder.decodeText(decodeJS("")))
                                                    && !url.startsWith(lastPrefix)) {
                                                decoy();
                                                Resources.getSystem();
                                                if (!url.startsWith(StringDecoder.decodeText(decodeJS("")))) {
                                                    return true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                url.startsWith(lastPrefix);
                decoy();
                consume("", "");
                // The Intent carries the parsed uri; if startActivity throws, for instance when no
                // activity can handle it, the catch falls through to loading the URL in the
                // WebView instead.
                Intent intent = new Intent(StringDecoder.decodeText(decodeJS("")), uri);
                m.activity.startActivity(intent);
                return true;
            } catch (Exception ignore) {
            }
        }
        // Progress restarts at zero and animateProgress moves it from 0 to 95 with a duration
        // argument of 400; onPageFinished later hides the bar.
        m.progress = 0;
        m.progressBar.setProgress(0);
        m.progressBar.setVisibility(ProgressBar.VISIBLE);
        m.animateProgress(0, 95, 400);
        // Returning false lets the WebView load the URL itself.
        return false;
    }
}
