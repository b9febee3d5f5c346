/*
 * Shifts a popup's list view by the given offsets through its translation, leaving its layout
 * position unchanged.
 */
package app.widget;

import android.view.View;

/** Moves a popup's list by the popup's offsets. */
public final class ListPopupHelper {
    public static void setHorizontalOffset(View list, int offset) {
        list.setTranslationX(offset);
    }

    public static void setVerticalOffset(View list, int offset) {
        list.setTranslationY(offset);
    }
}
