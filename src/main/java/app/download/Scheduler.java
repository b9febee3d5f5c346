/*
 * Downloads run on a shared executor, while their messages are worked off on the main thread by
 * message 1 of handler. execute only parks a task in pending. Each handled message empties its
 * task's queue, then re-posts every parked task as a message 1 and clears pending under lock.
 */
package app.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs downloads on its executor, and their messages on the main thread: message 1 of its handler
 * works off a DownloadTask's queue. Tasks that report while that runs wait in pending.
 */
public final class Scheduler {
    /**
     * Core and maximum are both 3 and the queue is unbounded, so at most three downloads run at
     * once and the rest wait their turn.
     */
    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>());
    /** How many queues are being worked off now. */
    public static volatile int running;
    public final LinkedBlockingQueue<DownloadTask> pending = new LinkedBlockingQueue<>();
    public final Object lock = new Object();
    public final Handler handler = new Handler(Looper.getMainLooper(), this::handle);

    /**
     * True while the task is parked or already has a message 1 waiting on the handler.
     */
    public static boolean isQueued(DownloadTask task) {
        Scheduler scheduler = SchedulerHolder.instance;
        return scheduler.pending.contains(task) || scheduler.handler.hasMessages(1, task);
    }

    public void execute(DownloadTask task) {
        synchronized (lock) {
            pending.offer(task);
        }
    }

    /**
     * Runs on the main thread. It processes the task's queue until it is empty, keeping running
     * counted even when processing throws, then moves the parked tasks into handler messages.
     */
    private boolean handle(Message message) {
        DownloadTask task = (DownloadTask) message.obj;
        running++;
        try {
            while (!task.queue.isEmpty()) {
                task.processQueue();
            }
        } finally {
            running--;
        }
        synchronized (lock) {
            for (DownloadTask waiting : pending) {
                handler.sendMessage(handler.obtainMessage(1, waiting));
            }
            pending.clear();
        }
        return true;
    }
}
