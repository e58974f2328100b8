package com.obnoria.fantuanstore.entity;

/**
 * Response carrying the server timestamp that goes into the SMS code secret.
 */
public class TimeStampEntity {

    /**
     * A String, so no number conversion alters the value that goes into the secret.
     */
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
