/*
 * Holds a login reply as three fields: msg and status at the top level, and a nested DataBean with
 * the user's id, token and account strings. No method checks or changes anything, so an unset
 * status reads 0 and an unset data or string reads null. Callers must test data for null before
 * reading the token.
 */
package com.obnoria.fantuanstore.entity;

/**
 * Response of a login: message, status code and the user.
 */
public class LoginEntity {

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

    /**
     * The logged-in user: id, token and account (phone).
     */
    public static class DataBean {

        private String id;
        private String token;
        private String account;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }
    }
}
