/*
 * Immutable event that carries a single int code.
 */
package app.update;

/** An event posted on the event bus; its code says what happened. */
public final class MessageEvent {
    public final int code;

    public MessageEvent(int code) {
        this.code = code;
    }
}
