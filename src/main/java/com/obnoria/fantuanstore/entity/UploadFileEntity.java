package com.obnoria.fantuanstore.entity;

/**
 * Response of a file upload. Unlike the other responses it is checked through code, not status.
 */
public class UploadFileEntity {

    private String msg;
    /**
     * Relative path of the stored file; a multi-part upload returns the paths joined by ",".
     */
    private String data;
    /**
     * Success is read from this field; this response has no status field like the others.
     */
    private int code;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
