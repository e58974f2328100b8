/*
 * Holds one page of goods: a message, a status and a data object wrapping the list. Each list item
 * is a short form of the details entity: an id and a first image in place of the full image list,
 * plus prices, sales, discount, tag and the activity and audit codes. Unlike the details object,
 * it is not Serializable.
 */
package com.obnoria.fantuanstore.entity;

import java.util.List;

/**
 * Response with one page of goods.
 */
public class GoodsListEntity {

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
         * Reached through getData().getList(); null when never set, so guard both levels.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            /**
             * The details entity has no id field, so this is the value callers have to keep.
             */
            private String id;
            private String name;
            /**
             * A single path, not a comma-joined list.
             */
            private String firstImg;
            /**
             * Float prices; 19.9 is held approximately, so format it before showing.
             */
            private float appPrice;
            private float originalPrice;
            private int sales;
            /**
             * Kept apart from sales; nothing here relates the two.
             */
            private int realSales;
            /**
             * Float with no scale fixed here.
             */
            private float discount;
            private String tag;
            /**
             * 1 while the goods are in an activity.
             */
            private int activityState;
            /**
             * -1 none, 0 rejected, 1 passed, 2 pending.
             */
            private int audit;

            /**
             * A string id, so compare it with equals rather than ==.
             */
            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getFirstImg() {
                return firstImg;
            }

            public void setFirstImg(String firstImg) {
                this.firstImg = firstImg;
            }

            public float getAppPrice() {
                return appPrice;
            }

            public void setAppPrice(float appPrice) {
                this.appPrice = appPrice;
            }

            public float getOriginalPrice() {
                return originalPrice;
            }

            public void setOriginalPrice(float originalPrice) {
                this.originalPrice = originalPrice;
            }

            public int getSales() {
                return sales;
            }

            public void setSales(int sales) {
                this.sales = sales;
            }

            public int getRealSales() {
                return realSales;
            }

            public void setRealSales(int realSales) {
                this.realSales = realSales;
            }

            public float getDiscount() {
                return discount;
            }

            public void setDiscount(float discount) {
                this.discount = discount;
            }

            public String getTag() {
                return tag;
            }

            /**
             * Tag string as sent, with no parsing.
             */
            public void setTag(String tag) {
                this.tag = tag;
            }

            public int getActivityState() {
                return activityState;
            }

            /**
             * An unset value stays 0, not 1.
             */
            public void setActivityState(int activityState) {
                this.activityState = activityState;
            }

            /**
             * Unset stays 0, which the scale reads as rejected rather than none (-1).
             */
            public int getAudit() {
                return audit;
            }

            public void setAudit(int audit) {
                this.audit = audit;
            }
        }
    }
}
