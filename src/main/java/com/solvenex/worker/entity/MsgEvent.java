/*
 * Event with an int type and optional text, posted on EventBus; it has no setters.
 */
package com.solvenex.worker.entity;

/**
 * EventBus 消息: type 1 为新订单
 */
public class MsgEvent {
    private int type;
    private String mMsg;

    /**
     * mMsg stays null with this form.
     */
    public MsgEvent(int type) {
        this.type = type;
    }

    public MsgEvent(int type, String mMsg) {
        this.type = type;
        this.mMsg = mMsg;
    }

    public int getType() {
        return type;
    }

    public String getmMsg() {
        return mMsg;
    }
}
