/*
 * Holds the activity log response for one goods item: a message, a status and a data object
 * wrapping a list of entries, each with a remark, a creation time and an audit reason.
 */
package com.obnoria.fantuanstore.entity;

import java.util.List;

/**
 * Response with the activity log of one goods item.
 */
public class GoodsActiveLogEntity {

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
         * Null when never set; an empty list means there are no log entries.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            private String doRemark;
            /**
             * Kept as the server formats it; nothing here parses or sorts it.
             */
            private String createTime;
            private String auditReason;

            public String getDoRemark() {
                return doRemark;
            }

            public void setDoRemark(String doRemark) {
                this.doRemark = doRemark;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            /**
             * Read separately from doRemark; this class does not combine them.
             */
            public String getAuditReason() {
                return auditReason;
            }

            public void setAuditReason(String auditReason) {
                this.auditReason = auditReason;
            }
        }
    }
}
