/*
 * One unit of work that returns a value or throws.
 */
package app.task;

/** Work whose result OpenUrlTask mode 1 hands to a ResultHandler. */
public interface CallableTask {
    Object call() throws Exception;
}
