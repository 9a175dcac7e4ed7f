/*
 * Immutable event describing a recorder state, optionally with a time value in milliseconds and a
 * message. The shorter constructors chain to the full one, leaving the time at 0 and the message
 * null when they are omitted.
 */
package com.quanevex.screen.recorder.model;

public class RecorderState {
    private final State state;
    private final long timeMills;
    private final String msg;

    public RecorderState(State state) {
        this(state, 0L);
    }

    public RecorderState(State state, String msg) {
        this(state, 0L, msg);
    }

    public RecorderState(State state, long timeMills) {
        this(state, timeMills, null);
    }

    public RecorderState(State state, long timeMills, String msg) {
        this.state = state;
        this.timeMills = timeMills;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public State getState() {
        return state;
    }

    public long getTimeMills() {
        return timeMills;
    }

    public enum State {
        PREPARE, START, RECORDING, PAUSE, STOP, ERROR, DENIED, SHOTWDONE,
    }
}
