/*
 * Holds one page of orders in nested layers. The outer class keeps msg and status, DataBean holds
 * the list, and each ListBean is one order summary with ids, type, state codes, money floats and a
 * short sonList whose items carry only an image and a name. Unlike the detail response, a list
 * item has an id field and no contact, address or time data. Every member simply stores or returns
 * a value with no checks, so unset lists read null.
 */
package com.obnoria.fantuanstore.entity;

import java.util.List;

/**
 * Response with one page of orders.
 */
public class OrderListEntity {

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
         * Null when never set, so a screen showing the page should treat null like an empty page
         * before iterating.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * ListBean is a separate type from OrderDetailsEntity.DataBean even where field names
         * match. To use the detail type, values read here must be copied over field by field.
         */
        public static class ListBean {

            private String id;
            private String orderNo;
            /**
             * member, secKill, twoGroup, setMeal, activityMeal or unLine.
             */
            private String type;
            /**
             * state, deliveryState and cancelAudit are unchecked ints, so an unset value reads 0,
             * the same as an explicit 0.
             */
            private int state;
            private int deliveryState;
            /**
             * 3 while a cancel request waits for the shop.
             */
            private int cancelAudit;
            /**
             * The money fields are floats stored as given, so values such as 0.1 are held only
             * approximately, and no field is computed from the others here.
             */
            private float payMoney;
            private float totalMoney;
            private float noDiscountMoney;
            private float discount;
            /**
             * Null until set; guard before reading the first item, since get(0) on an empty list
             * throws IndexOutOfBoundsException.
             */
            private List<SonListBean> sonList;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getOrderNo() {
                return orderNo;
            }

            public void setOrderNo(String orderNo) {
                this.orderNo = orderNo;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            public int getDeliveryState() {
                return deliveryState;
            }

            public void setDeliveryState(int deliveryState) {
                this.deliveryState = deliveryState;
            }

            public int getCancelAudit() {
                return cancelAudit;
            }

            public void setCancelAudit(int cancelAudit) {
                this.cancelAudit = cancelAudit;
            }

            public float getPayMoney() {
                return payMoney;
            }

            public void setPayMoney(float payMoney) {
                this.payMoney = payMoney;
            }

            public float getTotalMoney() {
                return totalMoney;
            }

            public void setTotalMoney(float totalMoney) {
                this.totalMoney = totalMoney;
            }

            public float getNoDiscountMoney() {
                return noDiscountMoney;
            }

            public void setNoDiscountMoney(float noDiscountMoney) {
                this.noDiscountMoney = noDiscountMoney;
            }

            public float getDiscount() {
                return discount;
            }

            public void setDiscount(float discount) {
                this.discount = discount;
            }

            /**
             * Hands back the stored list itself, so edits by the caller change this order.
             */
            public List<SonListBean> getSonList() {
                return sonList;
            }

            public void setSonList(List<SonListBean> sonList) {
                this.sonList = sonList;
            }

            /**
             * One ordered item.
             */
            public static class SonListBean {

                private String img;
                private String spuName;

                public String getImg() {
                    return img;
                }

                public void setImg(String img) {
                    this.img = img;
                }

                public String getSpuName() {
                    return spuName;
                }

                public void setSpuName(String spuName) {
                    this.spuName = spuName;
                }
            }
        }
    }
}
