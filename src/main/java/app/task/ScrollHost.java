/*
 * Watches every touch before the children see it. A press records its starting Y. A later move
 * more than 80 dp below that point, while no refresh is running, asks the handler whether the
 * content is at the top; if it is, one refresh starts. The refreshing flag blocks repeat triggers
 * until refreshComplete() clears it.
 */
package app.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.refresh.RefreshHandlerBase;

/**
 * The pull-to-refresh layout: a downward pull of 80 dp while the content is at the top calls the
 * handler's onRefresh once, until refreshComplete().
 */
public class ScrollHost extends FrameLayout {
    private RefreshHandlerBase handler;
    private View content;
    private float downY;
    private boolean refreshing;

    public ScrollHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(RefreshHandlerBase handler, View content) {
        this.handler = handler;
        this.content = content;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && handler != null
                && event.getY() - downY > 80 * getResources().getDisplayMetrics().density
                && handler.isAtTop(content)) {
            refreshing = true;
            handler.onRefresh(this);
        }
        // Events always continue to super, so children still scroll and receive taps while a pull
        // is being measured.
        return super.dispatchTouchEvent(event);
    }

    public void refreshComplete() {
        refreshing = false;
    }
}
