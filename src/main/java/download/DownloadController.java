/*
 * Holds the running downloads in a concurrent set and stops each one on request.
 */
package download;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.download.DownRunnable;

/** Stops the downloads that run. */
public final class DownloadController {
    /**
     * A ConcurrentHashMap key set, so stop can iterate while other threads add or remove entries
     * without a ConcurrentModificationException.
     */
    public static final Set<DownRunnable> active = ConcurrentHashMap.newKeySet();

    public static void stop() {
        for (DownRunnable download : active) {
            download.stop();
        }
    }
}
