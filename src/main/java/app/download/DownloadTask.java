/*
 * Processes the messages of one download and shows its progress in a BrowserActivity. enqueue
 * offers a TaskMessage to queue and asks the shared Scheduler to run this task. processQueue later
 * polls one message and branches on its state byte. State 4 unwraps a WrappedTaskMessage and
 * enqueues the inner message again, 3 writes progress text into the activity's bottom title, and
 * -3 scans the saved file and shows its path in a toast. handleState clears task whenever
 * AppConfig reports the state as loggable. After that, enqueue drops every message and
 * processQueue throws.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import app.browser.BrowserActivity;
import app.browser.StringDecoder;
import app.dispatch.Callback;
import config.AppConfig;
import dispatch.DispatchRunnable;
import files.PathUtil;
import message.TaskMessage;
import message.WrappedTaskMessage;
import app.core.FileUtils;
import app.ui.ActionClickListener3;
import app.update.AppUtils;
import app.web.browser.R;

/**
 * Ties one task's queue, its handler runnable and its TaskInfo together; all three are read and
 * changed by enqueue, processQueue and handleState.
 */
public final class DownloadTask {

    /**
     * A null value means the task has ended; enqueue then ignores messages, processQueue throws,
     * and toString reports id -1.
     */
    public TaskInfo task;
    /**
     * Stopped before an unwrapped or error message is enqueued again in processQueue.
     */
    public DownRunnable handler;
    /**
     * Holds TaskMessage objects: enqueue offers them, and each processQueue call polls exactly
     * one.
     */
    public LinkedBlockingQueue queue;

    /**
     * Base64-decodes the input and returns the unescaped part after the separator,
     * or the input itself when it cannot be decoded.
     */
    public static String decode(String s) {
        String payload;
        try {
            byte[] bytes = Base64.decode(s, 0);
            System.nanoTime();
            String decoded = new String(bytes);
            tag();
            Locale.getDefault();
            // Same unwrapping as StringDecoder.decodeText, but with this class's own separator.
            String[] parts = decoded.split("\u00fae\u0109");
            Runtime.getRuntime();
            payload = parts[1];
        } catch (Exception e) {
            tag();
            return s;
        }
        System.currentTimeMillis();
        tag();
        System.nanoTime();
        tag();
        Calendar.getInstance();
        String unquoted = payload.replace("\\'", "'");
        SystemClock.uptimeMillis();
        tag();
        Looper.getMainLooper();
        tag();
        consume("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Collections.emptySet();
        tag();
        SystemClock.uptimeMillis();
        tag();
        Looper.getMainLooper();
        String result = withNewlines.replace("\\r", "");
        Looper.getMainLooper();
        tag();
        return result;
    }

    /** Returns a fixed marker string. */
    public static String tag() {
        return "a21kwbqnuuxzl1mfxwruh0iu0wlq09t82rqjpuw2awhqb";
    }

    /** Intentionally does nothing. */
    public static void consume(String s, String s1) {}

    /**
     * The queue must hold a message when this is called; if it is empty, poll returns null and
     * getState throws NullPointerException.
     */
    public final void processQueue() {
        TaskMessage message = (TaskMessage) queue.poll();
        byte state = message.getState();
        // info is captured before handleState runs, so even if handleState clears task, the rest
        // of this call still uses the old TaskInfo.
        TaskInfo info = task;
        if (info != null) {
            Callback callback = info.callback;
            handleState(state);
            // Without a callback, the message is consumed after handleState and nothing else
            // happens.
            if (callback != null) {
                if (state == 4) {
                    // Any throwable here, including a ClassCastException when the message is not
                    // wrapped, is mapped through errorMapper, and that error message is enqueued
                    // instead.
                    try {
                        TaskMessage inner = ((WrappedTaskMessage) message).inner;
                        handler.stop();
                        enqueue(inner);
                    } catch (Throwable th) {
                        TaskMessage errorMessage = info.errorMapper.toMessage(th);
                        handler.stop();
                        enqueue(errorMessage);
                    }
                } else {
                    // For every state other than 4, the callback's target is cast to
                    // ActionClickListener3 before the state is checked.
                    ActionClickListener3 listener = (ActionClickListener3) callback.target;
                    if (state != -3) {
                        if (state != -2) {
                            if (state != -1) {
                                if (state != 1) {
                                    DownRunnable runnable = info.runnable;
                                    if (state != 2) {
                                        if (state != 3) {
                                            if (state == 5) {
                                                message.pause();
                                                message.release();
                                                message.getExtra();
                                            }
                                        } else {
                                            int extra = message.getExtra();
                                            long tlen = runnable.totalBytes;
                                            int total;
                                            // The total is clamped to int range: a total of
                                            // 3,000,000,000 bytes becomes 2,147,483,647, so it
                                            // shows as about 2 GB.
                                            if (tlen > Integer.MAX_VALUE) {
                                                total = Integer.MAX_VALUE;
                                            } else {
                                                total = (int) tlen;
                                            }
                                            // The number of bytes done comes from getExtra, which
                                            // returns an int.
                                            long len = extra;
                                            String done = AppUtils.formatFileSize(len);
                                            tag();
                                            ViewConfiguration.getLongPressTimeout();
                                            long totalLen = total;
                                            String progress = done + "/" + AppUtils.formatFileSize(totalLen);
                                            String percent;
                                            // The percentage uses long integer division: 512 done
                                            // of 2048 total gives 51200 / 2048 = 25. A total of
                                            // zero or less takes the else branch, which avoids
                                            // dividing by zero.
                                            if (total > 0) {
                                                tag();
                                                Executors.defaultThreadFactory();
                                                String pattern = StringDecoder.decodeText(decode("x5rHlMSJw7plxIl4NXpIbk1TVFljZVd4SU1qTGpBd1ljZVd4SVBIbEdMRWt3PT3DumXEiWLFq8SL"));
                                                // The number pattern is unwrapped at run time, then
                                                // applied to the whole-number percentage.
                                                String formatted = new DecimalFormat(pattern).format(len * 100L / totalLen);
                                                tag();
                                                consume("%", "%");
                                                percent = formatted + "%";
                                            } else {
                                                tag();
                                                consume("ZcecxIvDumXEiXg1VEhtc1NWWWNlV3hJTXdMakF3SldISGxzU0Q3cCtJeDVyRWdRPT3DumXEicO5ZcSN",
                                                        "ZcecxIvDumXEiXg1VEhtc1NWWWNlV3hJTXdMakF3SldISGxzU0Q3cCtJeDVyRWdRPT3DumXEicO5ZcSN");
                                                percent = StringDecoder.decodeText(decode("ZcecxIvDumXEiXg1VEhtc1NWWWNlV3hJTXdMakF3SldISGxzU0Q3cCtJeDVyRWdRPT3DumXEicO5ZcSN"));
                                            }
                                            TextView view = listener.activity.bottomTitle;
                                            String fileName = info.fileName;
                                            tag();
                                            consume("\n", "\n");
                                            // The resource string is given three values: the
                                            // done/total text, the percent text, and a size from
                                            // sizeInfo.kilobytes multiplied by 1024 to get bytes.
                                            view.setText(fileName + "\n" + String.format(listener.activity.getString(R.string.download_progress), progress, percent,
                                                    AppUtils.formatFileSize(runnable.sizeInfo.kilobytes * 1024L)));
                                        }
                                    } else {
                                        message.begin();
                                        message.resume();
                                        message.complete();
                                    }
                                } else {
                                    message.getExtra();
                                    message.complete();
                                }
                            } else {
                                message.pause();
                            }
                        } else {
                            message.getExtra();
                            message.complete();
                        }
                    } else {
                        // State -3: first posts DispatchRunnable 7 to the UI thread, then runs the
                        // media scan and the toast on the current thread.
                        listener.activity.runOnUiThread(new DispatchRunnable(7, callback));
                        BrowserActivity owner = listener.activity;
                        BrowserActivity context = owner.context;
                        String filePath = info.filePath;
                        boolean appendName = info.appendName;
                        String fileName = info.fileName;
                        String shownPath = null;
                        // Path for the scan: filePath as it is when appendName is false, filePath
                        // joined with fileName when appendName is true and fileName exists, and
                        // null otherwise.
                        if (filePath != null) {
                            if (appendName) {
                                if (fileName != null) {
                                    filePath = PathUtil.join(filePath, fileName);
                                } else {
                                    filePath = null;
                                }
                            }
                        } else {
                            filePath = null;
                        }
                        FileUtils.scanFile(context, new File(filePath));
                        String template = owner.getString(R.string.saved_to);
                        String filePath2 = info.filePath;
                        boolean appendName2 = info.appendName;
                        String fileName2 = info.fileName;
                        // The same rule is applied again for the toast; a null path is formatted
                        // into the template as the text null.
                        if (filePath2 != null) {
                            if (appendName2) {
                                if (fileName2 != null) {
                                    shownPath = PathUtil.join(filePath2, fileName2);
                                }
                            } else {
                                shownPath = filePath2;
                            }
                        }
                        AppUtils.showToast(owner, String.format(template, shownPath));
                    }
                }
            }
            tag();
            return;
        }
        // Reached only when task is null. It builds a message from two unwrapped pieces, the state
        // and the queue size, then throws IllegalArgumentException.
        int size = queue.size();
        tag();
        Thread.yield();
        String prefix = StringDecoder.decodeText(decode("x5rFq8SNw7plxIl4NVpseElOaHg1YkVnMk5oYmx3bmRDQm9ZVzVrYjNabGNpQjBhR1VnYldWemMyRm5aU3dnYm04Z2JXRnpkR1Z5SUhSdklISmxZMlZwZG1VZ2RHaHBjeUJ0WlhOellXZGxLSE4wWVhSMWMxdGh4NWJFZzhXcng1YkVndz09w7plxIlhY8SP"));
        StringBuilder builder = new StringBuilder(prefix).append(state);
        tag();
        Locale.getDefault();
        StringBuilder builder1 = builder.append(StringDecoder.decodeText(decode("x5hhxI/DumXEiVlXSEVoV0hIbHNTRFhTa2djMmw2WlZ0aHg1YkVnOGVXWXNTRsO6ZcSJx5zFq8SR")))
                .append(size);
        tag();
        ViewConfiguration.getLongPressTimeout();
        String text = builder1.append("]").toString();
        throw new IllegalArgumentException(text);
    }

    /**
     * Acts only when AppConfig.isLoggable(state) is true. If messages remain, it logs the task,
     * the head message's id, the queue size and the head's state. In every such case it clears
     * task.
     */
    public final void handleState(int state) {
        if (AppConfig.isLoggable(state)) {
            if (!queue.isEmpty()) {
                TaskMessage peek = (TaskMessage) queue.peek();
                Object[] args = {this, peek.id, queue.size(), peek.getState()};
                tag();
                ViewConfiguration.getLongPressTimeout();
                AppConfig.log(this,
                        StringDecoder.decodeText(decode("Y8O5xJHDumXEiVpXUEVoMkhIbHNTRGRHaGxJRzFsYzNObGJtZGxjbHNsYzEwb2QybDBhQ0JwWkZzbFpGMHBJR2hoY3lCaGJISmxZV1I1SUdGalkyOXRjR3hwYzJobFpDQmhiR3dnYUdseklHcHZZaXdnWW5WMElIUm9aWEpsSUhOMGFXeHNJR0Z5WlNCemIyMWxJRzFsYzNOaFoyVnpJR2x1SUhCaGNtTmxiQ0J4ZFdWMVpWc2xaRjBnY1hWbGRXVXRkRzl3TFhOMFlYUjFjMXNsWkYxaHg1YkVnMlpqeEljPcO6ZcSJ7p+IY8ST")),
                        args);
            }
            task = null;
        }
        tag();
    }

    /**
     * Messages are dropped once task is null.
     */
    public final void enqueue(TaskMessage m) {
        TaskInfo taskInfo = this.task;
        if (taskInfo == null) {
            tag();
            return;
        }
        // Without a callback, the message is never queued; handleState is applied to its state
        // directly.
        if (taskInfo.callback == null) {
            handleState(m.getState());
        } else {
            this.queue.offer(m);
            Scheduler instance = SchedulerHolder.instance;
            // Scheduling is skipped while the scheduler already has this task queued, so later
            // enqueues only add to queue.
            if (!Scheduler.isQueued(this)) {
                // When running is zero or less, the pending tasks are first flushed to the
                // scheduler's handler as what=1 messages. pending is checked again inside the lock
                // because it may change between the first check and taking the lock, and it is
                // cleared only while the lock is held.
                if (Scheduler.running <= 0 && !instance.pending.isEmpty()) {
                    synchronized (instance.lock) {
                        if (!instance.pending.isEmpty()) {
                            for (DownloadTask dlTask : (LinkedBlockingQueue<DownloadTask>) instance.pending) {
                                Handler handler2 = instance.handler;
                                handler2.sendMessage(handler2.obtainMessage(1, dlTask));
                            }
                        }
                        instance.pending.clear();
                    }
                }
                // With running above zero, the scheduler executes the task directly; otherwise the
                // task is posted as a what=1 message, the same form the flushed pending tasks
                // take.
                if (Scheduler.running > 0) {
                    instance.execute(this);
                } else {
                    Handler handler3 = instance.handler;
                    handler3.sendMessage(handler3.obtainMessage(1, this));
                }
            }
        }
        tag();
    }

    @Override
    public final String toString() {
        TaskInfo taskInfo = this.task;
        int id;
        if (taskInfo == null) {
            id = -1;
        } else {
            id = taskInfo.getId();
        }
        String base = super.toString();
        tag();
        ViewConfiguration.getPressedStateDuration();
        // The result looks like 12:app.download.DownloadTask@1a2b, or starts with -1 once task is
        // null.
        String text = id + ":" + base;
        tag();
        return text;
    }
}
