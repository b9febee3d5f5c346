/*
 * Watches text edits, with behaviour chosen by type. Type 0 belongs to a BrowserActivity's
 * urlInput: afterTextChanged reads the current text there, and onTextChanged does nothing. Any
 * other type belongs to a SearchView. For these, each change stores the text in V, passes its
 * non-emptiness to w(boolean), sets the visibility of the w and u fields, and then calls s() and
 * v(). beforeTextChanged only calls tag for every type.
 */
package app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.SearchView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.browser.BrowserActivity;

public final class UrlTextWatcher implements TextWatcher {
    /**
     * 0 for a BrowserActivity target; any other value for a SearchView.
     */
    public final int type;
    public final KeyEvent.Callback target;

    public UrlTextWatcher(KeyEvent.Callback target, int type) {
        this.type = type;
        this.target = target;
        tag();
    }

    private final void onEdited(Editable editable) {
        tag();
    }

    private final void onBefore(int i, int i1, int i2, CharSequence sequence) {
        tag();
    }

    /**
     * Base64-decodes the input, takes the part after the delimiter and unescapes quotes,
     * newlines and carriage returns. Returns the input unchanged if it cannot be decoded.
     */
    public static String decode(String encoded) {
        String value;
        try {
            byte[] bytes = Base64.decode(encoded, 0);
            Collections.emptyList();
            String text = new String(bytes);
            tag();
            // Only text containing this delimiter decodes; otherwise parts has one element,
            // parts[1] throws, and the catch returns the input.
            String[] parts = text.split("\ue7c8\u01d6\u0107");
            ViewConfiguration.getLongPressTimeout();
            value = parts[1];
        } catch (Exception e) {
            tag();
            return encoded;
        }
        Locale.getDefault();
        tag();
        ignore("\\'", "\\'");
        tag();
        Locale.getDefault();
        String unquoted = value.replace("\\'", "'");
        tag();
        ignore("\\n", "\\n");
        tag();
        String withNewlines = unquoted.replace("\\n", "\n");
        System.nanoTime();
        tag();
        Calendar.getInstance();
        tag();
        ignore("", "");
        String result = withNewlines.replace("\\r", "");
        tag();
        return result;
    }

    private final void onDuring(int i, int i1, int i2, CharSequence sequence) {
        tag();
    }

    private final void onAfter(int i, int i1, int i2, CharSequence sequence) {
        tag();
    }

    public static String tag() {
        return "wlr35bpn8wc8zs8ilqco3i1rch51jj6d4j";
    }

    public static void ignore(String first, String second) {}

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (type) {
            case 0:{
               BrowserActivity activity = (BrowserActivity) this.target;
               // getText is checked for null before toString, so an unset field does not throw.
               if (activity.urlInput.getText() != null) {
                 String text = activity.urlInput.getText().toString();
                 tag();
                 ignore("", "");
                 text.equalsIgnoreCase("");
               }
               break;
            }
            default: {
                break;
            }
        }
        tag();


    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        tag();
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (this.type) {
            case 0:
                break;
            default: {
                SearchView searchView = (SearchView) this.target;
                // V gets p's current text in the same expression whose emptiness is tested, so V
                // always matches the value used below.
                boolean isEmpty = TextUtils.isEmpty(searchView.V = searchView.p.getText());
                // Receives true when there is text.
                searchView.w(!isEmpty);
                // searchView.w is shown, and u hidden, only
                // when U is set, N is not and the text is empty. Otherwise w is hidden and u is
                // left as it was.
                int visibility = View.GONE;
                // U, N and isEmpty are all read after w(!isEmpty) has run.
                if (searchView.U && !searchView.N && isEmpty) {
                    searchView.u.setVisibility(View.GONE);
                    visibility = View.VISIBLE;
                }
                // Runs in both cases, so the earlier visibility of w never carries over.
                searchView.w.setVisibility(visibility);
                searchView.s();
                searchView.v();
                charSequence.toString();
                break;
            }
        }
        tag();
    }
}
