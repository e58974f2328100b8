/*
 * Describes one order in full. The outer class holds msg, status and a DataBean, and DataBean
 * carries the order number, kind, shop and buyer, state codes, contact and address, times, payment
 * fields and a sonList of purchased items. Every member is a bare getter or setter, so the class
 * only stores values; numeric fields default to 0, and strings and lists to null, when never set.
 * Coordinates and times are strings, and each item's spuContent is JSON text that a caller must
 * parse separately into ImageTxtEntity blocks.
 */
package com.obnoria.fantuanstore.entity;

import java.util.List;

/**
 * Response with the details of one order.
 */
public class OrderDetailsEntity {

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
         * orderNo and shopId are strings, so long numeric ids or leading zeros are kept exactly as
         * set.
         */
        private String orderNo;
        /**
         * type is free text, with no check against a fixed set of values here.
         */
        private String type;
        private String shopId;
        private String account;
        /**
         * state, isDelivery, cancelAudit and deliveryState are plain int codes that nothing here
         * checks, so any integer is accepted. An absent value reads 0, which callers cannot tell
         * apart from an explicit 0.
         */
        private int state;
        private int isDelivery;
        private int cancelAudit;
        private int deliveryState;
        private String linkMan;
        private String linkPhone;
        private String receiveAddress;
        /**
         * Latitude and longitude are held as strings, so a caller plotting the buyer's position
         * must parse them. Double.parseDouble throws on null or empty text, so check for both
         * first.
         */
        private String userLat;
        private String userLon;
        private String remark;
        /**
         * createTime, userTime and finalUseTime are kept as raw strings with no parsing, so their
         * format is whatever was set; parse them before comparing.
         */
        private String createTime;
        /**
         * Time the order was used or paid; empty if not yet.
         */
        private String userTime;
        private String finalUseTime;
        /**
         * "wechat" or "alipay".
         */
        private String payWay;
        /**
         * The money fields are floats, which hold decimal amounts such as 0.1 only approximately,
         * so round when formatting. Nothing here ties totalMoney, noDiscountMoney, discount and
         * payMoney together; each is stored as given and none is computed from the others.
         */
        private float shopMoney;
        private float sysShopMoney;
        private float shopAddBalance;
        private float totalMoney;
        private float noDiscountMoney;
        private float payMoney;
        private float discount;
        /**
         * Null until set, so loops over sonList need a null guard as well as handling an empty
         * list.
         */
        private List<SonListBean> sonList;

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

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getIsDelivery() {
            return isDelivery;
        }

        public void setIsDelivery(int isDelivery) {
            this.isDelivery = isDelivery;
        }

        public int getCancelAudit() {
            return cancelAudit;
        }

        public void setCancelAudit(int cancelAudit) {
            this.cancelAudit = cancelAudit;
        }

        public int getDeliveryState() {
            return deliveryState;
        }

        public void setDeliveryState(int deliveryState) {
            this.deliveryState = deliveryState;
        }

        public String getLinkMan() {
            return linkMan;
        }

        public void setLinkMan(String linkMan) {
            this.linkMan = linkMan;
        }

        public String getLinkPhone() {
            return linkPhone;
        }

        public void setLinkPhone(String linkPhone) {
            this.linkPhone = linkPhone;
        }

        public String getReceiveAddress() {
            return receiveAddress;
        }

        public void setReceiveAddress(String receiveAddress) {
            this.receiveAddress = receiveAddress;
        }

        public String getUserLat() {
            return userLat;
        }

        public void setUserLat(String userLat) {
            this.userLat = userLat;
        }

        public String getUserLon() {
            return userLon;
        }

        public void setUserLon(String userLon) {
            this.userLon = userLon;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getUserTime() {
            return userTime;
        }

        public void setUserTime(String userTime) {
            this.userTime = userTime;
        }

        public String getFinalUseTime() {
            return finalUseTime;
        }

        public void setFinalUseTime(String finalUseTime) {
            this.finalUseTime = finalUseTime;
        }

        public String getPayWay() {
            return payWay;
        }

        public void setPayWay(String payWay) {
            this.payWay = payWay;
        }

        public float getShopMoney() {
            return shopMoney;
        }

        public void setShopMoney(float shopMoney) {
            this.shopMoney = shopMoney;
        }

        public float getSysShopMoney() {
            return sysShopMoney;
        }

        public void setSysShopMoney(float sysShopMoney) {
            this.sysShopMoney = sysShopMoney;
        }

        public float getShopAddBalance() {
            return shopAddBalance;
        }

        public void setShopAddBalance(float shopAddBalance) {
            this.shopAddBalance = shopAddBalance;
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

        public float getPayMoney() {
            return payMoney;
        }

        public void setPayMoney(float payMoney) {
            this.payMoney = payMoney;
        }

        public float getDiscount() {
            return discount;
        }

        public void setDiscount(float discount) {
            this.discount = discount;
        }

        /**
         * Returns the stored list itself, so changes a caller makes to it show up in this object.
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

            private String spuId;
            private String spuName;
            /**
             * img is stored exactly as given; no prefix or base address is added here.
             */
            private String img;
            /**
             * num is an int count and appPrice a float. This class stores no product of the two,
             * so any line total has to be computed by the caller.
             */
            private int num;
            private float appPrice;
            /**
             * JSON array of ImageTxtEntity, the goods content when ordered.
             */
            private String spuContent;

            public String getSpuId() {
                return spuId;
            }

            public void setSpuId(String spuId) {
                this.spuId = spuId;
            }

            public String getSpuName() {
                return spuName;
            }

            public void setSpuName(String spuName) {
                this.spuName = spuName;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public int getNum() {
                return num;
            }

            public void setNum(int num) {
                this.num = num;
            }

            public float getAppPrice() {
                return appPrice;
            }

            public void setAppPrice(float appPrice) {
                this.appPrice = appPrice;
            }

            /**
             * Returns the raw JSON text unchanged; the caller parses it into ImageTxtEntity blocks
             * and must handle null or malformed text.
             */
            public String getSpuContent() {
                return spuContent;
            }

            public void setSpuContent(String spuContent) {
                this.spuContent = spuContent;
            }
        }
    }
}
