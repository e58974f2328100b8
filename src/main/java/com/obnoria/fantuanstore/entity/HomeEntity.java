/*
 * Holds the home screen response: a message, a status and a data object with the shop, two comment
 * counts and two revenue figures. The shop is a nested Serializable object, so it alone can be
 * passed between screens, while the counts and revenue stay in the non-Serializable outer data.
 * The shop's int flags use 1 for yes, as noted on them.
 */
package com.obnoria.fantuanstore.entity;

import java.io.Serializable;

/**
 * Response with the home screen data: the shop, comment counts and revenue.
 */
public class HomeEntity {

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
         * The Serializable part; pass this, not the DataBean, in an Intent.
         */
        private ShopBean shop;
        /**
         * Total comment count; the unreplied count comes from newCommentNum.
         */
        private int commentNum;
        /**
         * Comments not replied to yet.
         */
        private int newCommentNum;
        /**
         * Float totals; 1234.5 is held approximately, so round to two places for display.
         */
        private float totalRevenue;
        private float todayRevenue;

        /**
         * Null when never set; check it before reading the shop's fields.
         */
        public ShopBean getShop() {
            return shop;
        }

        public void setShop(ShopBean shop) {
            this.shop = shop;
        }

        public int getCommentNum() {
            return commentNum;
        }

        public void setCommentNum(int commentNum) {
            this.commentNum = commentNum;
        }

        /**
         * Unreplied count only; the total is read separately from commentNum.
         */
        public int getNewCommentNum() {
            return newCommentNum;
        }

        public void setNewCommentNum(int newCommentNum) {
            this.newCommentNum = newCommentNum;
        }

        public float getTotalRevenue() {
            return totalRevenue;
        }

        public void setTotalRevenue(float totalRevenue) {
            this.totalRevenue = totalRevenue;
        }

        public float getTodayRevenue() {
            return todayRevenue;
        }

        public void setTodayRevenue(float todayRevenue) {
            this.todayRevenue = todayRevenue;
        }

        /**
         * The shop itself; passed on to other screens as an extra.
         */
        public static class ShopBean implements Serializable {

            private String id;
            private String name;
            /**
             * Logo and background paths as sent.
             */
            private String logo;
            private String background;
            /**
             * Rating on a 0-10 scale.
             */
            private float star;
            /**
             * Float balance; needs the same rounding care as revenue.
             */
            private float balance;
            /**
             * Whole-shop discount on a ten-point scale, e.g. 9.5; 0 means not set.
             */
            private float discount;
            /**
             * 1 when the shop is certified.
             */
            private int isPas;
            /**
             * 1 when the deposit is paid.
             */
            private int isPayBail;
            /**
             * Int flags with no scale fixed here; both read 0 when unset.
             */
            private int isOpen;
            private int isDelivery;
            /**
             * Float amounts; 0 when unset.
             */
            private float deliveryMoney;
            private float startPrice;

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

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public String getBackground() {
                return background;
            }

            public void setBackground(String background) {
                this.background = background;
            }

            /**
             * Float on the 0-10 scale, so a value like 8.5 is kept exactly.
             */
            public float getStar() {
                return star;
            }

            public void setStar(float star) {
                this.star = star;
            }

            public float getBalance() {
                return balance;
            }

            public void setBalance(float balance) {
                this.balance = balance;
            }

            /**
             * Raw ten-point value: 9.5 means 9.5 / 10 = 0.95 of the full price, and 0 means unset,
             * so check for 0 before turning it into a multiplier.
             */
            public float getDiscount() {
                return discount;
            }

            /**
             * Store the ten-point value, e.g. 9.5, not 0.95.
             */
            public void setDiscount(float discount) {
                this.discount = discount;
            }

            /**
             * Int flag; 0 when unset, the same as not certified.
             */
            public int getIsPas() {
                return isPas;
            }

            public void setIsPas(int isPas) {
                this.isPas = isPas;
            }

            /**
             * 0 when unset reads as unpaid; BondEntity.DataBean has its own isPay flag.
             */
            public int getIsPayBail() {
                return isPayBail;
            }

            public void setIsPayBail(int isPayBail) {
                this.isPayBail = isPayBail;
            }

            public int getIsOpen() {
                return isOpen;
            }

            public void setIsOpen(int isOpen) {
                this.isOpen = isOpen;
            }

            public int getIsDelivery() {
                return isDelivery;
            }

            public void setIsDelivery(int isDelivery) {
                this.isDelivery = isDelivery;
            }

            public float getDeliveryMoney() {
                return deliveryMoney;
            }

            public void setDeliveryMoney(float deliveryMoney) {
                this.deliveryMoney = deliveryMoney;
            }

            public float getStartPrice() {
                return startPrice;
            }

            /**
             * Setters store values as given, with no range check.
             */
            public void setStartPrice(float startPrice) {
                this.startPrice = startPrice;
            }
        }
    }
}
