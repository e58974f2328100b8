package com.obnoria.fantuanstore.entity;

/**
 * Event posted on EventBus: an action code from Contents and an optional text.
 */
public class EventBusMsg {

    private int action;
    private String msg;

    /**
     * Leaves msg null, so receivers must check it before use.
     */
    public EventBusMsg(int action) {
        this.action = action;
    }

    public EventBusMsg(int action, String msg) {
        this.action = action;
        this.msg = msg;
    }

    /**
     * Compared against the action constants in Contents. An unknown code is ignored by no check
     * here.
     */
    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
