/*
 * Page scripts stay blocked until their JsResult is answered, so each click answers it exactly
 * once. The answer comes from mode, fixed at construction, whichever button was pressed.
 */
package app.webview;

import android.content.DialogInterface;

/**
 * Answers a page's alert or confirm on either engine: modes 1 and 3 confirm the JsResult, 0 and 2
 * cancel it.
 */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final Object result;
    public final int mode;

    public JsResultListener(Object result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean confirm = mode == 1 || mode == 3;
        if (result instanceof android.webkit.JsResult) {
            android.webkit.JsResult system = (android.webkit.JsResult) result;
            if (confirm) system.confirm(); else system.cancel();
        } else {
            // Any result that is not a system JsResult is cast to the X5 type, so an object of a
            // third type throws ClassCastException.
            com.tencent.smtt.export.external.interfaces.JsResult x5 =
                    (com.tencent.smtt.export.external.interfaces.JsResult) result;
            if (confirm) x5.confirm(); else x5.cancel();
        }
    }
}
