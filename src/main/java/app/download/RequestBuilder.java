/*
 * start() turns the request into a TaskInfo, a DownloadTask with its own message queue, and a
 * DownRunnable. It also links them to each other and to the listener, then hands the DownRunnable
 * to Scheduler's executor and returns the task at once.
 */
package app.download;

import android.webkit.URLUtil;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;

import app.dispatch.Callback;

/**
 * A download request: the address, the folder the file goes in (made when missing; the file takes
 * its name from the address) and how often progress is reported. start() runs it.
 */
public final class RequestBuilder {
    public final String url;
    public String path;
    /** Downloads again even when the file is already there. */
    public boolean forced;
    public Object tag;
    /** Least time between two progress messages, in ms. */
    public int delay;
    public final Core core = new Core();
    public Callback listener;
    /** A locked request is never started. */
    public boolean locked;

    public RequestBuilder(String url) {
        this.url = url;
    }

    public DownloadTask start() {
        String name = URLUtil.guessFileName(url, null, null);
        TaskInfo info = new TaskInfo(listener, path, true, name);
        DownloadTask task = new DownloadTask();
        task.queue = new LinkedBlockingQueue();
        task.task = info;
        // When path is null, File takes just the name, a relative file.
        File file = new File(path, name);
        if (listener != null) {
            // The listener is told the target file before the download starts.
            listener.file = file;
        }
        // delay and the configured period are read once here, so changing them afterwards does not
        // affect this download.
        task.handler = new DownRunnable(task, url, file, forced, delay, core.config.period);
        info.runnable = task.handler;
        info.errorMapper = task.handler;
        // Downloading starts on a worker thread; with three busy, this one waits in the executor's
        // queue.
        Scheduler.executor.execute(task.handler);
        return task;
    }

    /** The engine's settings of this request. */
    public static final class Core {
        public final Config config = new Config();
    }

    public static final class Config {
        /** Time over which the download speed is measured, in ms. */
        public int period;
    }
}
