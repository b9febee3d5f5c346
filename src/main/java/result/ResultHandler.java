/*
 * Callback that receives one task result as an Object.
 */
package result;

/** Takes the result of a task. */
public interface ResultHandler {
    void accept(Object value);
}
