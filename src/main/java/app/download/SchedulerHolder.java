/*
 * Holds the single Scheduler, created when this class first loads.
 */
package app.download;

/** The one Scheduler. */
public final class SchedulerHolder {
    public static final Scheduler instance = new Scheduler();
}
