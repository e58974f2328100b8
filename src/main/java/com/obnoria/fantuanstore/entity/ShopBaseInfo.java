/*
 * Holds the shop's display settings. The outer class keeps msg and status, and DataBean stores
 * background, discount, business hours, notice, a comma-joined tag string and a JSON description
 * string. Both tag and description stay raw text, so splitting the tags and parsing the
 * description into ImageTxtEntity blocks happen outside this class.
 */
package com.obnoria.fantuanstore.entity;

/**
 * Response with the shop display info.
 */
public class ShopBaseInfo {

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

        private String background;
        private float discount;
        /**
         * businessTime is a single free-form string; opening and closing times are not held
         * separately here.
         */
        private String businessTime;
        private String notice;
        /**
         * Tags joined by ",".
         */
        private String tag;
        /**
         * JSON array of ImageTxtEntity.
         */
        private String description;

        public String getBackground() {
            return background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        public float getDiscount() {
            return discount;
        }

        public void setDiscount(float discount) {
            this.discount = discount;
        }

        public String getBusinessTime() {
            return businessTime;
        }

        public void setBusinessTime(String businessTime) {
            this.businessTime = businessTime;
        }

        public String getNotice() {
            return notice;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        /**
         * Returns the joined text unchanged. Calling split(",") on an empty string yields one
         * empty element rather than none, so callers expecting no tags must check for empty text
         * first.
         */
        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
