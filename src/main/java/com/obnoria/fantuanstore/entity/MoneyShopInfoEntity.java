/*
 * Wraps a single float balance inside a nested DataBean, with no status or message kept. An unset
 * data reads null and an unset balance reads 0.0f.
 */
package com.obnoria.fantuanstore.entity;

/**
 * Response with the shop balance that can be withdrawn.
 */
public class MoneyShopInfoEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private float balance;

        public float getBalance() {
            return balance;
        }

        public void setBalance(float balance) {
            this.balance = balance;
        }
    }
}
