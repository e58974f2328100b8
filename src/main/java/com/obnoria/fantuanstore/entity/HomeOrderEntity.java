/*
 * Holds a response made of a message, a status code and a data block. The data block has order
 * counts and order money for four kinds of orders: secKill, twoGroup, setMeal and unLine. Each
 * field has a plain getter and setter and no other logic.
 */
package com.obnoria.fantuanstore.entity;

public class HomeOrderEntity {

    private String msg;
    private DataBean data;
    /**
     * Fields left unset keep Java defaults: status and all counts and amounts are 0, while msg and
     * data are null, so callers must check data before reading from it.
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

    /**
     * Each order kind has one int count and one float amount with the same prefix; for example,
     * secKillOrderNum pairs with secKillOrderMoney.
     */
    public static class DataBean {

        private int secKillOrderNum;
        /**
         * Amounts are float, so values such as 0.1 are held only approximately, and sums of many
         * amounts can drift in the last digits.
         */
        private float secKillOrderMoney;
        private int twoGroupOrderNum;
        private float twoGroupOrderMoney;
        private int setMealOrderNum;
        private float setMealOrderMoney;
        private int unLineOrderNum;
        private float unLineOrderMoney;

        public float getUnLineOrderMoney() {
            return unLineOrderMoney;
        }

        public void setUnLineOrderMoney(float unLineOrderMoney) {
            this.unLineOrderMoney = unLineOrderMoney;
        }

        public int getTwoGroupOrderNum() {
            return twoGroupOrderNum;
        }

        public void setTwoGroupOrderNum(int twoGroupOrderNum) {
            this.twoGroupOrderNum = twoGroupOrderNum;
        }

        public float getTwoGroupOrderMoney() {
            return twoGroupOrderMoney;
        }

        public void setTwoGroupOrderMoney(float twoGroupOrderMoney) {
            this.twoGroupOrderMoney = twoGroupOrderMoney;
        }



        public float getSecKillOrderMoney() {
            return secKillOrderMoney;
        }

        public void setSecKillOrderMoney(float secKillOrderMoney) {
            this.secKillOrderMoney = secKillOrderMoney;
        }

        public int getSetMealOrderNum() {
            return setMealOrderNum;
        }

        public void setSetMealOrderNum(int setMealOrderNum) {
            this.setMealOrderNum = setMealOrderNum;
        }

        public float getSetMealOrderMoney() {
            return setMealOrderMoney;
        }

        public void setSetMealOrderMoney(float setMealOrderMoney) {
            this.setMealOrderMoney = setMealOrderMoney;
        }

        public int getSecKillOrderNum() {
            return secKillOrderNum;
        }

        public void setSecKillOrderNum(int secKillOrderNum) {
            this.secKillOrderNum = secKillOrderNum;
        }


        public int getUnLineOrderNum() {
            return unLineOrderNum;
        }

        public void setUnLineOrderNum(int unLineOrderNum) {
            this.unLineOrderNum = unLineOrderNum;
        }
    }
}
