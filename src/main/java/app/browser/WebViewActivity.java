/*
 * Builds its only view in code: a TouchWebView with JavaScript on and an ExtensionBridge bound
 * under the name extension. The view is destroyed in onDestroy.
 */
package app.browser;

import android.app.Activity;
import android.os.Bundle;

import app.browser.touch.TouchWebView;
import app.ui.ExtensionBridge;

/** Shows an X5 web view whose pages reach ExtensionBridge as window.extension. */
public class WebViewActivity extends Activity {
    public TouchWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new TouchWebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled first because the bound object is only reachable from page
        // scripts.
        webView.addJavascriptInterface(new ExtensionBridge(this), "extension");
        setContentView(webView);
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super.onDestroy so that the web view does not outlive its screen.
        webView.destroy();
        super.onDestroy();
    }
}
