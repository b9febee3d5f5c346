/*
 * An immutable report of one download: its id, a state byte and an extra figure. The begin,
 * resume, complete, pause and release methods change nothing. Each only writes a debug log line
 * that names the step.
 */
package message;

import android.util.Log;

/** One status report of a download: its state and a figure (bytes so far). */
public class TaskMessage {
    public final int id;
    private final byte state;
    private final int extra;

    public TaskMessage(int id, byte state, int extra) {
        this.id = id;
        this.state = state;
        this.extra = extra;
    }

    public byte getState() {
        return state;
    }

    public int getExtra() {
        return extra;
    }

    public void begin() {
        note("begin");
    }

    public void resume() {
        note("resume");
    }

    public void complete() {
        note("complete");
    }

    public void pause() {
        note("pause");
    }

    public void release() {
        note("release");
    }

    private void note(String step) {
        // Log format example: id 7, state 2 and step "pause" give "7 state 2: pause".
        Log.d("TaskMessage", id + " state " + state + ": " + step);
    }
}
