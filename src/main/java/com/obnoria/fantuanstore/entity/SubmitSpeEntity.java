package com.obnoria.fantuanstore.entity;

/**
 * One chosen spec of an ordered item; the order shows its value.
 */
public class SubmitSpeEntity {

    /**
     * Plain text as received; nothing here parses or formats it.
     */
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
