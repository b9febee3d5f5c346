/*
 * One client class serves two owners, and target is cast according to mode, so passing the wrong
 * owner type throws ClassCastException. In mode 0, a finished page schedules the loading overlay's
 * removal, refreshes the navigation buttons and runs page scripts; non-web or unlisted URLs are
 * sent outside. In mode 1 the client drives the controller's progress bar and title, cancels
 * certificate errors, and sorts each URL by prefix into three outcomes: load inside, hand to an
 * intent, or drop.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;
import java.util.concurrent.Executors;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.config.AppConfig;
import app.webview.WebViewController;

/**
 * WebViewClient shared by the browser activity (mode 0) and the web view controller (any other mode).
 */
public final class SystemPageLoadClient extends WebViewClient {

    // 0 selects the browser activity behaviour, any other value the web view controller's
    public final int mode;
    // Owner of this client; typed Object to keep one class across both modes.
    public final Object target;

    public SystemPageLoadClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        placeholder();
    }

    public static void ignorePair(String first, String second) { }

    // Decodes a Base64 payload and keeps its second segment, then unescapes it.
    public static String decodePayload(String encodedData) {
        String decoded;
        try {
            SystemClock.uptimeMillis();
            // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, which the
            // catch below handles.
            byte[] data = Base64.decode(encodedData, 0);
            Resources.getSystem();
            // Bytes become text through the platform default charset, which is UTF-8 on Android.
            String text = new String(data);
            placeholder();
            System.currentTimeMillis();
            decoded = text.split("")[1];
        } catch (Exception e) {
            placeholder();
            // On any exception the encoded argument itself is returned, so callers always get a
            // string and never see an exception.
            return encodedData;
        }
        SystemClock.uptimeMillis();
        placeholder();
        ignorePair("\\'", "\\'");
        placeholder();
        Executors.defaultThreadFactory();
        // Each backslash-quote pair becomes a plain quote, so it\'s becomes it's.
        decoded = decoded.replace("\\'", "'");
        placeholder();
        ignorePair("", "");
        placeholder();
        ViewConfiguration.getPressedStateDuration();
        decoded = decoded.replace("", "\n");
        System.nanoTime();
        placeholder();
        ViewConfiguration.getLongPressTimeout();
        placeholder();
        ignorePair("", "");
        decoded = decoded.replace("", "");
        Calendar.getInstance();
        placeholder();
        return decoded;
    }

    public static String placeholder() {
        return "";
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        // Mode 0 is the browser activity; every other mode takes the controller branch.
        switch (mode) {
            case 0: {
                BrowserActivity a = (BrowserActivity) target;
                super.onPageFinished(webView, url);
                // Message 0 is the code MessageCallback answers by removing the loading overlay.
                // The 5000 ms delay keeps the overlay up for five seconds after the page finishes.
                a.messageHandler.sendEmptyMessageDelayed(0, 5000);
                // Build.VERSION.SDK is the API level as a string. Parsed and compared with
                // JELLY_BEAN (16), it limits updateNavButtons to API 16 and later.
                if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
                    a.updateNavButtons();
                }
                placeholder();
                ignorePair("", "");
                // The configured pageScript runs first whenever it is set. All scripts here go to
                // fallbackWebView, not to the webView argument, and the null callback discards
                // their results.
                if (!"".equals(AppConfig.pageScript)) {
                    a.fallbackWebView.evaluateJavascript(AppConfig.pageScript, null);
                }
                // The decoded default script runs unless skipDefaultScript is set.
                if (!AppConfig.skipDefaultScript) {
                    placeholder();
                    Parcel.obtain();
                    a.fallbackWebView.evaluateJavascript(StringDecoder.decodeText(decodePayload("")), null);
                }
                placeholder();
                ignorePair("", "");
                // A base part, an optional extra part and a closing part are joined and run in a
                // single evaluateJavascript call, so they share one script. A syntax error in any
                // part stops all three.
                StringBuilder script = new StringBuilder(StringDecoder.decodeText(decodePayload("")));
                // extra stays empty unless appendExtraScript is set, in which case the append adds
                // nothing.
                String extra = "";
                if (AppConfig.appendExtraScript) {
                    placeholder();
                    ignorePair("", "");
                    extra = StringDecoder.decodeText(decodePayload(""));
                }
                script.append(extra);
                placeholder();
                ignorePair("", "");
                a.fallbackWebView.evaluateJavascript(script.append(StringDecoder.decodeText(decodePayload(""))).toString(), null);
                placeholder();
                break;
            }
            default: {
                WebViewController c = (WebViewController) target;
                // Once loading ends, the progress bar is removed and the web view is shown in its
                // place.
                c.progressBar.setVisibility(View.GONE);
                c.webView.setVisibility(View.VISIBLE);
                // host is optional; when it is null, the title is simply not shown.
                if (c.host != null) c.host.updateTitle(webView.getTitle());
                super.onPageFinished(webView, url);
                placeholder();
                break;
            }
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        // Only mode 1 uses the controller here. Other non-zero modes reach the controller branch
        // in onPageFinished and in the string shouldOverrideUrlLoading, but reach super in this
        // callback and the two that follow.
        switch (mode) {
            case 1: {
                WebViewController c = (WebViewController) target;
                // The URL serves as a provisional title until onPageFinished replaces it with the
                // page's own title.
                if (c.host != null) c.host.updateTitle(url);
                placeholder();
                break;
            }
            default: {
                super.onPageStarted(webView, url, bitmap);
                placeholder();
                break;
            }
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (mode) {
            case 1: {
                // The handler must get exactly one of proceed or cancel. Cancelling stops the load
                // of any page whose certificate fails.
                sslErrorHandler.cancel();
                placeholder();
                break;
            }
            default: {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                placeholder();
                break;
            }
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        switch (mode) {
            case 1: {
                placeholder();
                // Null means no interception, so the web view fetches the resource itself.
                return null;
            }
            default: {
                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                placeholder();
                return response;
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        switch (mode) {
            case 1: {
                // The request-based overload is forwarded in mode 1, so both entry points share
                // the string overload's rules.
                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
            }
            default: {
                return super.shouldOverrideUrlLoading(webView, request);
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning true keeps the web view from loading the URL; returning false lets it load.
        switch (mode) {
            case 0: {
                String lowerUrl = url.toLowerCase();
                BrowserActivity a = (BrowserActivity) target;
                // The lowercased URL decides whether it is web-like, but openIntentUri receives
                // the original, with its case kept.
                if (!BrowserActivity.isHttpLike(a, lowerUrl)) {
                    BrowserActivity.openIntentUri(a, url);
                    return true;
                }
                placeholder();
                ignorePair("", "");
                // inAppUrlKeywords is a comma-separated list. When it is empty, every web-like URL
                // loads inside.
                if (!AppConfig.inAppUrlKeywords.equals("")) {
                    placeholder();
                    ignorePair(",", ",");
                    // Matching is a case-insensitive substring test. With keywords "shop,Pay" and
                    // a URL whose path holds "/PAY/", the lowercased "pay" matches and the page
                    // stays inside. A URL matching no keyword goes to launchExternalApp and
                    // returns true.
                    for (String scheme : AppConfig.inAppUrlKeywords.split(",")) {
                        if (url.toLowerCase().contains(scheme.toLowerCase())) {
                            // Listed entries stay in the web view
                            return false;
                        }
                    }
                    BrowserActivity.launchExternalApp(a.activity, url);
                    return true;
                }
                return false;
            }
            default: {
                WebViewController c = (WebViewController) target;
                // Breaking out of this label jumps to the load-inside tail; each return inside the
                // block skips that tail.
                loadInWebView: {
                    Uri uri;
                    boolean matchesFirstPrefix;
                    try {
                        placeholder();
                        ignorePair("", "");
                        // URLs starting with either of the first two decoded prefixes, or with
                        // ftp, always load inside.
                        if (url.startsWith(StringDecoder.decodeText(decodePayload("")))) {
                            break loadInWebView;
                        }
                        placeholder();
                        ignorePair("", "");
                        if (url.startsWith(StringDecoder.decodeText(decodePayload("")))) {
                            break loadInWebView;
                        }
                        placeholder();
                        ignorePair("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break loadInWebView;
                        }

                        uri = Uri.parse(url);
                        // A URL without a scheme, such as a relative or malformed one, loads
                        // inside.
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInWebView;
                        }

                        placeholder();
                        ignorePair("", "");
                        // This test sits inside the try, so a decoding or parsing failure falls
                        // back to loading inside instead of escaping the method.
                        matchesFirstPrefix = url.startsWith(StringDecoder.decodeText(decodePayload("")));
                    } catch (Exception e) {
                        break loadInWebView;
                    }

                    placeholder();
                    ignorePair("", "");
                    // sharedPrefix is decoded once and used in two places further down.
                    String sharedPrefix = StringDecoder.decodeText(decodePayload(""));
                    try {
                        // The nested chain returns true, which drops the navigation without
                        // opening anything, only when the URL starts with none of the tested
                        // prefixes; any match falls through to the intent launch.
                        if (!matchesFirstPrefix) {
                            placeholder();
                            ignorePair("", "");
                            if (!url.startsWith(StringDecoder.decodeText(decodePayload("")))) {
                                placeholder();
                                ignorePair("", "");
                                if (!url.startsWith("")) {
                                    placeholder();
                                    Executors.defaultThreadFactory();
                                    if (!url.startsWith(StringDecoder.decodeText(decodePayload("")))) {
                                        placeholder();
                                        ignorePair("", "");
                                        if (!url.startsWith(StringDecoder.decodeText(decodePayload("")))) {
                                            placeholder();
                                            if (!url.startsWith(StringDecoder.decodeText(decodePayload("")))) {
                                                placeholder();
                                                Runtime.getRuntime();
                                                if (!url.startsWith(StringDecoder.decodeText(decodePayload("")))) {
                                                    placeholder();
                                                    ignorePair("", "");
                                                    if (!url.startsWith(StringDecoder.decodeText(decodePayload("")))
                                                            && !url.startsWith(sharedPrefix)) {
                                                        placeholder();
                                                        VelocityTracker.obtain();
                                                        if (!url.startsWith(StringDecoder.decodeText(decodePayload("")))) {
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
                        url.startsWith(sharedPrefix);
                        placeholder();
                        Parcel.obtain();
                        // uri is definitely assigned here, because every earlier path that skips
                        // the parse leaves the block. The intent pairs a decoded action with the
                        // parsed URI. If no app handles it, startActivity throws, and the catch
                        // sends the URL back into the web view.
                        Intent intent = new Intent(StringDecoder.decodeText(decodePayload("")), uri);
                        c.activity.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // Fall back to loading the URL in the web view
                    }
                }
                // Load in the web view and restart the progress animation
                c.progress = 0;
                // The field and the bar are reset together, matching the way
                // ProgressUpdateListener keeps them equal.
                c.progressBar.setProgress(0);
                c.progressBar.setVisibility(View.VISIBLE);
                // The end value 95 is below the 100 that ProgressAnimatorListener requires before
                // hiding the bar, so the bar stays visible while the page loads.
                c.animateProgress(0, 95, 400);
                // Returning false lets the web view load the URL itself.
                return false;
            }
        }
    }
}
