/*
 * Collects the ids of pending task messages, with a link to the parent that holds the router.
 */
package messaging;

import java.util.HashSet;
import java.util.Set;

/** Ids of the task messages not yet delivered through its parent's router. */
public final class MessageQueue {
    public final Parent parent;
    /**
     * A plain HashSet, so a repeated id is kept once, and it is not synchronised.
     */
    public final Set<Integer> pendingTasks = new HashSet<>();

    public MessageQueue(Parent parent) {
        this.parent = parent;
    }

    /** Owns the router. */
    public static final class Parent {
        public MessageRouter router;
    }
}
