/*
 * One-method sink that delivers a task message.
 */
package messaging;

import message.TaskMessage;

/** Delivers task messages. */
public interface MessageRouter {
    void deliver(TaskMessage message);
}
