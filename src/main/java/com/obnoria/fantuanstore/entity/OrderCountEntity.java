package com.obnoria.fantuanstore.entity;

/**
 * Response carrying the number of delivery orders waiting to be accepted.
 */
public class OrderCountEntity {

    /**
     * A primitive int, so a missing count reads 0, the same as no orders waiting.
     */
    private int data;
    private int status;

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
