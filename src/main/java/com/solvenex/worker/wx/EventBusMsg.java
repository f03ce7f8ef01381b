/*
 * Wraps a single int message, set by the constructor and read back.
 */
package com.solvenex.worker.wx;

public class EventBusMsg {
    private int msg;

    public int getMsg() {
        return msg;
    }

    public EventBusMsg(int msg) {
        this.msg = msg;
    }
}
