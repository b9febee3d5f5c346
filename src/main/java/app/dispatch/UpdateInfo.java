package app.dispatch;

/** Update information posted on the event bus. */
public final class UpdateInfo {
}
