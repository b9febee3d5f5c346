/*
 * The mode decides which role a Callback plays. As the X5 download listener it hands each
 * download, through ActionTask mode 2, to the executor of AppUtils.getCallback(). As an executor
 * it creates its own cached thread pool on first use.
 */
package app.dispatch;

import com.tencent.smtt.sdk.DownloadListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.update.AppUtils;

/**
 * A callback whose mode says its part: 16 listens to the download that an ActionClickListener3
 * (target) started, 18 and 19 take the answer to a page's permission request, 23 runs tasks off
 * the main thread, and 1 is the X5 web view's download listener of a BrowserActivity (target).
 */
public final class Callback implements DownloadListener {
    public final int mode;
    public final Object target;
    public Boolean result;
    /** Mode 16: the file the download writes. */
    public File file;
    private ExecutorService executor;

    public Callback(int mode) {
        this(mode, null);
    }

    public Callback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public void onResult(Boolean granted) {
        result = granted;
    }

    /**
     * synchronized so that two first callers cannot each create a pool; the cached pool starts
     * threads as tasks arrive and reuses idle ones.
     */
    public synchronized void execute(Runnable task) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(task);
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimeType, long contentLength) {
        // Only the URL is passed on; the user agent, content disposition, MIME type and length are
        // not used here.
        AppUtils.getCallback().execute(new ActionTask(this, 2, url));
    }
}
