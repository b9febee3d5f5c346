/*
 * A Spinner subclass that only forwards the two-argument constructor, so it can be inflated from
 * layouts.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/** A Spinner whose choices SpinnerPopup presents. */
public class SpinnerView extends Spinner {
    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
