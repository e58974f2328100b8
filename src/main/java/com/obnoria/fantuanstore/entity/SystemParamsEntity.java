/*
 * Plain holder for a reply carrying one system text: the message and status sit at the top level,
 * and the text itself is nested in data.codeValue, so readers go through getData(), which stays
 * null until setData runs.
 */
package com.obnoria.fantuanstore.entity;

/**
 * Response with one system text (agreement, about us, withdraw tip ...).
 */
public class SystemParamsEntity {

    private String msg;
    private DataBean data;
    private int status;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class DataBean {

        /**
         * The text itself; null until setCodeValue is called, and stored exactly as given.
         */
        private String codeValue;

        public String getCodeValue() {
            return codeValue;
        }

        public void setCodeValue(String codeValue) {
            this.codeValue = codeValue;
        }
    }
}
