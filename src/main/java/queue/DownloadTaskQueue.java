/*
 * Task lists kept by string key, and a helper that appends an h_2 to a list.
 */
package queue;

import java.util.HashMap;
import java.util.LinkedList;

import kotlinx.coroutines.scheduling.h_2;

/** Queues of tasks by key. */
public final class DownloadTaskQueue {
    public final HashMap<String, LinkedList<h_2>> queues = new HashMap<>();

    /**
     * Takes a raw LinkedList, so the compiler does not check its element type.
     */
    public static void enqueue(LinkedList list, h_2 task) {
        list.add(task);
    }
}
