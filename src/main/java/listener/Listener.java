package listener;

/** A listener that TrackerHolder adds to its Host. */
public interface Listener {
}
