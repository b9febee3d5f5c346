/*
 * Runs on Scheduler's executor and stays in DownloadController.active for its whole run. When the
 * file exists and forced is off it skips the network; otherwise it copies the body to the file in
 * 8 KB chunks. While copying, it measures speed into sizeInfo every period ms and sends progress
 * at most every delay ms. stop() sets a volatile flag that the copy loop checks between chunks.
 * Every message goes to the DownloadTask's queue tagged with the TaskInfo id.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import download.DownloadController;
import message.TaskMessage;

/**
 * Downloads one file over HTTP and reports to its DownloadTask: 1 pending, 2 connected, 3 progress
 * (bytes so far), then -3 completed, -2 stopped or -1 failed.
 */
public final class DownRunnable implements Runnable {
    public final DownloadTask task;
    public final String url;
    public final File file;
    public final boolean forced;
    /**
     * With 0, progress is reported after every chunk.
     */
    public final int delay;
    /**
     * With 0, the speed is measured again after every chunk.
     */
    public final int period;
    /**
     * Comes from the existing file's length or from the Content-Length header; the header gives -1
     * when the server sends no length.
     */
    public volatile long totalBytes;
    public long startTime;
    /** The download speed. */
    public final SizeInfo sizeInfo = new SizeInfo();
    private volatile boolean stopped;

    public DownRunnable(DownloadTask task, String url, File file, boolean forced, int delay, int period) {
        this.task = task;
        this.url = url;
        this.file = file;
        this.forced = forced;
        this.delay = delay;
        this.period = period;
    }

    public void stop() {
        stopped = true;
    }

    /** The failure message of this download. */
    public TaskMessage toMessage(Throwable error) {
        return new TaskMessage(id(), (byte) -1, 0);
    }

    /** Queues a message of this download with the bytes so far, cut to an int. */
    private void report(int state, long bytes) {
        // The message holds an int, so a count above about 2 GB is sent as Integer.MAX_VALUE.
        task.enqueue(new TaskMessage(id(), (byte) state, (int) Math.min(bytes, Integer.MAX_VALUE)));
    }

    private int id() {
        // Gives -1 when the task has no TaskInfo.
        return task.task == null ? -1 : task.task.getId();
    }

    @Override
    public void run() {
        DownloadController.active.add(this);
        try {
            report(1, 0);
            // An existing file counts as complete at its current length, and no request is made.
            if (file.exists() && !forced) {
                totalBytes = file.length();
                report(-3, totalBytes);
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode sends the request; a 4xx or 5xx status throws into the catch below,
            // which queues the failure message.
            if (connection.getResponseCode() >= 400) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            totalBytes = connection.getContentLengthLong();
            startTime = System.currentTimeMillis();
            report(2, 0);
            // getAbsoluteFile comes first so that a relative file such as "a.apk" still has a
            // parent folder to create.
            file.getAbsoluteFile().getParentFile().mkdirs();
            long soFar = 0;
            long reported = startTime;
            long measured = startTime;
            long measuredBytes = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                for (int count; (count = in.read(buffer)) != -1; ) {
                    // The flag is checked once per chunk, so a stop takes effect after at most one
                    // more read; the partial file stays, and the bytes so far are reported with
                    // state -2.
                    if (stopped) {
                        report(-2, soFar);
                        return;
                    }
                    out.write(buffer, 0, count);
                    soFar += count;
                    long now = System.currentTimeMillis();
                    if (now - measured >= period) {
                        // The long arithmetic gives kilobytes per second: 2,048,000 bytes over
                        // 1000 ms gives 2,048,000 × 1000 / 1024 / 1000 = 2000. Math.max keeps a
                        // window of 0 ms from dividing by zero.
                        sizeInfo.kilobytes = (soFar - measuredBytes) * 1000 / 1024 / Math.max(1, now - measured);
                        measured = now;
                        measuredBytes = soFar;
                    }
                    if (now - reported >= delay) {
                        reported = now;
                        report(3, soFar);
                    }
                }
            }
            // The last progress message carries the final count even when throttling skipped it;
            // the completed message follows it.
            report(3, soFar);
            report(-3, soFar);
        } catch (Throwable error) {
            // Any error from opening, reading or writing ends as the single state -1 message.
            task.enqueue(toMessage(error));
        } finally {
            // Removed in finally, so the download leaves active however run ends.
            DownloadController.active.remove(this);
        }
    }

    /** Kilobytes a second. */
    public static final class SizeInfo {
        public volatile long kilobytes;
    }
}
