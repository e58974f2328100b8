/*
 * Pairs a SpecificationsEntity as key with a single SpecificationsValue as value; both fields are
 * null until set.
 */
package com.obnoria.fantuanstore.entity;

public class SpecificationSelected {
    private SpecificationsEntity key;

    private SpecificationsEntity.SpecificationsValue value;

    public SpecificationsEntity getKey() {
        return key;
    }

    public void setKey(SpecificationsEntity key) {
        this.key = key;
    }

    public SpecificationsEntity.SpecificationsValue getValue() {
        return value;
    }

    public void setValue(SpecificationsEntity.SpecificationsValue value) {
        this.value = value;
    }
}
