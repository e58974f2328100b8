/*
 * Wraps one instruction line in a Serializable holder, so lists of them can be put into an Intent
 * or a Bundle.
 */
package com.obnoria.fantuanstore.entity;

import java.io.Serializable;

/**
 * One line of a set meal's instructions.
 */
public class EditNoticeEntity implements Serializable {

    private String notice;

    public EditNoticeEntity(String notice) {
        this.notice = notice;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
