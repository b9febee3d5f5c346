/*
 * Holds only the choice list; androidx's controller also builds the title, message and buttons.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.widget.ListView;

/** Stand-in for androidx.appcompat's AlertController: just the list view a dialog's choices show in. */
public class AlertController {
    public final RecycleListView listView;

    public AlertController(Context context) {
        this.listView = new RecycleListView(context);
    }

    /** The list of a dialog's choices. */
    public static class RecycleListView extends ListView {
        public RecycleListView(Context context) {
            super(context);
        }
    }
}
