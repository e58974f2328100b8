package com.obnoria.fantuanstore.entity;

import java.util.List;

/**
 * One spec group of a goods item: its name and values.
 */
public class SpeEntity {

    private String key;
    /**
     * Null until set. The List keeps the values in the order they were added.
     */
    private List<String> value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }
}
