/*
 * A system WebView subclass with the two-argument constructor that layout inflation calls.
 */
package app.browser.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The system web view of the layouts. */
public class PlainWebView extends WebView {
    public PlainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
