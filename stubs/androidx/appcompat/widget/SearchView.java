/*
 * Only lays out an EditText and two plain views; androidx's query submission and suggestions never
 * run here.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for androidx.appcompat's SearchView, with just the members that UrlFocusListener and
 * UrlTextWatcher touch: the query field p, the last query V, the close button u and the voice
 * button w, and the flags U and N.
 */
public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener K;
    public CharSequence V;
    public final EditText p;
    public final View u;
    public final View w;
    public boolean U;
    public boolean N;

    public SearchView(Context context) {
        super(context);
        p = new EditText(context);
        u = new View(context);
        w = new View(context);
        addView(p);
        addView(u);
        addView(w);
    }

    /** Shows the submit area while there is text. */
    public void w(boolean hasText) {
        u.setVisibility(hasText ? VISIBLE : GONE);
    }

    /** Refreshes the submit button. */
    public void s() {
        u.setEnabled(p.getText().length() > 0);
    }

    /** Refreshes the voice button. */
    public void v() {
        w.setEnabled(p.getText().length() == 0);
    }
}
