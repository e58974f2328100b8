package com.obnoria.fantuanstore.entity;

/**
 * Response wrapper for write requests: message, status code and whatever data the request returns.
 */
public class SubmitEntity {

    private String msg;
    /**
     * Mostly empty; the deposit payment returns the Alipay order string or the WeChat pay parameters here.
     */
    private Object data;
    /**
     * A primitive int, so it reads 0 when never set.
     */
    private int status;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Declared as Object, so check the runtime type with instanceof before casting. A wrong cast
     * throws ClassCastException.
     */
    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
