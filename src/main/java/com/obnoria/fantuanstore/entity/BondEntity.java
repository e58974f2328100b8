/*
 * Holds a deposit response: a message, a status code and one data object with an audit code, a
 * paid flag, an amount and an audit reason.
 */
package com.obnoria.fantuanstore.entity;

/**
 * Response with the deposit amount and state.
 */
public class BondEntity {

    private String msg;
    private DataBean data;
    /**
     * Primitive, so it stays 0 when never set.
     */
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

        private int audit;
        private int isPay;
        /**
         * Stored as a float, so an amount like 0.1 is held only approximately; round it before
         * showing.
         */
        private float money;
        /**
         * Free text; the int fields beside it stay 0 when unset.
         */
        private String auditReason;

        public int getAudit() {
            return audit;
        }

        public void setAudit(int audit) {
            this.audit = audit;
        }

        public int getIsPay() {
            return isPay;
        }

        public void setIsPay(int isPay) {
            this.isPay = isPay;
        }

        public float getMoney() {
            return money;
        }

        public void setMoney(float money) {
            this.money = money;
        }

        public String getAuditReason() {
            return auditReason;
        }

        public void setAuditReason(String auditReason) {
            this.auditReason = auditReason;
        }
    }
}
