package app.widget;

import android.widget.BaseAdapter;

/** The adapter of a SpinnerView's choices. */
public abstract class PopupAdapter extends BaseAdapter {
}
