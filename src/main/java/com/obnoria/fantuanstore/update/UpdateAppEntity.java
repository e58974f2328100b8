/*
 * Holds the server's description of the newest version. Nothing here compares new_version with the
 * installed version or acts on constraint; each reference field is null, constraint false and
 * target_size 0 until set.
 */
package com.obnoria.fantuanstore.update;

/**
 * The newest app version as the server describes it.
 */
public class UpdateAppEntity {

    private String new_version;
    private boolean constraint;
    private String update_log;
    private String apk_file_url;
    /**
     * Size of the package in bytes.
     */
    private long target_size;

    public String getNew_version() {
        return new_version;
    }

    public void setNew_version(String new_version) {
        this.new_version = new_version;
    }

    public boolean isConstraint() {
        return constraint;
    }

    public void setConstraint(boolean constraint) {
        this.constraint = constraint;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public void setUpdate_log(String update_log) {
        this.update_log = update_log;
    }

    public String getApk_file_url() {
        return apk_file_url;
    }

    public void setApk_file_url(String apk_file_url) {
        this.apk_file_url = apk_file_url;
    }

    /**
     * A long, so sizes above 2147483647 bytes fit without overflow; 0 when never set.
     */
    public long getTarget_size() {
        return target_size;
    }

    public void setTarget_size(long target_size) {
        this.target_size = target_size;
    }
}
