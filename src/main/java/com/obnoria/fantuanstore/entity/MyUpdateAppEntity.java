/*
 * Wraps one UpdateAppEntity as data, with no message or status field of its own; unset data reads
 * null.
 */
package com.obnoria.fantuanstore.entity;

import com.obnoria.fantuanstore.update.UpdateAppEntity;

/**
 * Response of the update check.
 */
public class MyUpdateAppEntity {

    private UpdateAppEntity data;

    public UpdateAppEntity getData() {
        return data;
    }

    public void setData(UpdateAppEntity data) {
        this.data = data;
    }
}
