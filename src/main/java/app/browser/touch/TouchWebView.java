/*
 * An X5 WebView subclass that can be built in code with a context, or inflated from a layout with
 * attributes.
 */
package app.browser.touch;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/** The X5 web view of the layouts. */
public class TouchWebView extends WebView {
    public TouchWebView(Context context) {
        super(context);
    }

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
