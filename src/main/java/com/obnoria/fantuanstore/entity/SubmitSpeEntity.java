package com.obnoria.fantuanstore.entity;

/**
 * One chosen spec of an ordered item: group name and value.
 */
public class SubmitSpeEntity {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
