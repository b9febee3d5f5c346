package queue;

import java.util.HashMap;
import java.util.LinkedList;

import kotlinx.coroutines.scheduling.h_2;

/** Queues of tasks by key. */
public final class DownloadTaskQueue {
    public final Object queues = new HashMap<String, LinkedList<h_2>>();

    public static void enqueue(LinkedList list, h_2 task) {
        list.add(task);
    }
}
