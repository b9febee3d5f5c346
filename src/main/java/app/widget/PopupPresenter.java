/*
 * Contract for the popup that shows a spinner's choices. The caller sets the adapter, prompt,
 * background and offsets, then calls show with horizontal and vertical offsets. isShowing and
 * dismiss track and end the open popup. The offset getters return what the setters stored.
 */
package app.widget;

import android.graphics.drawable.Drawable;
import android.widget.ListAdapter;

/** The popup that a SpinnerView shows its choices in. */
public interface PopupPresenter {
    boolean isShowing();

    int getVerticalOffset();

    void setVerticalOffset(int offset);

    void show(int horizontalOffset, int verticalOffset);

    void dismiss();

    int getHorizontalOffset();

    Drawable getBackground();

    CharSequence getHintText();

    void setPromptText(CharSequence text);

    void setBackgroundDrawable(Drawable drawable);

    void setHorizontalOffset(int offset);

    void setAdapter(ListAdapter adapter);

    void setHorizontalOriginalOffset(int offset);
}
