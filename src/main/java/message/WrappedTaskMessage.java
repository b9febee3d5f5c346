/*
 * A message in state 4, with extra 0, that keeps the id of the message it wraps.
 */
package message;

/** State 4: the download is handed on, and inner is reported in its place. */
public final class WrappedTaskMessage extends TaskMessage {
    public final TaskMessage inner;

    public WrappedTaskMessage(TaskMessage inner) {
        super(inner.id, (byte) 4, 0);
        this.inner = inner;
    }
}
