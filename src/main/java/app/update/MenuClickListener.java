/*
 * Items 0 to 2 pass their index straight to DownloadRunnable as its choice, with the hit's extra
 * as the address and mode 1, on a new thread. Every item, including 3, then closes the menu
 * through cancel().
 */
package app.update;

import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

/** The X5 long-press menu: copy the image's address, save it or share it (DownloadRunnable), or cancel. */
public final class MenuClickListener implements DialogInterface.OnClickListener {
    public final TbsLongClickListener listener;
    public final WebView.HitTestResult hit;

    public MenuClickListener(TbsLongClickListener listener, WebView.HitTestResult hit) {
        this.listener = listener;
        this.hit = hit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which < 3) {
            new Thread(new DownloadRunnable(hit.getExtra(), listener.activity, which, 1)).start();
        }
        dialog.cancel();
    }
}
