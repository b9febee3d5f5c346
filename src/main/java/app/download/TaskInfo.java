/*
 * Describes one download: a process-wide numeric id, the listener, the target folder and name, and
 * the DownRunnable that RequestBuilder.start links in.
 */
package app.download;

import java.util.concurrent.atomic.AtomicInteger;

import app.dispatch.Callback;

/** What a download is: its id, its listener, and where its file goes. */
public final class TaskInfo {
    private static final AtomicInteger ids = new AtomicInteger();
    /**
     * Ids come from a shared atomic counter and start at 1, so tasks created on different threads
     * never get the same id; DownRunnable uses -1 only when there is no TaskInfo.
     */
    private final int id = ids.incrementAndGet();
    public final Callback callback;
    public final String filePath;
    /** filePath is a folder, and the file is fileName in it. */
    public final boolean appendName;
    public final String fileName;
    public DownRunnable runnable;
    public DownRunnable errorMapper;

    public TaskInfo(Callback callback, String filePath, boolean appendName, String fileName) {
        this.callback = callback;
        this.filePath = filePath;
        this.appendName = appendName;
        this.fileName = fileName;
    }

    public int getId() {
        return id;
    }
}
