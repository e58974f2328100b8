// Stand-in for XUpdate's UpdateEntity (com.xuexiang.xupdate.entity): what the app's parser makes of
// the update check's answer.
package com.xuexiang.xupdate.entity;

/**
 * Carries only these six fields; the library's UpdateEntity has more, such as a forced-update
 * flag, which cannot be set here.
 */
public class UpdateEntity {
    private boolean mHasUpdate;
    private boolean mIsIgnorable;
    private String mVersionName;
    private String mUpdateContent;
    private String mDownloadUrl;
    // KB
    private long mSize;

    public boolean isHasUpdate() {
        return mHasUpdate;
    }

    public UpdateEntity setHasUpdate(boolean hasUpdate) {
        mHasUpdate = hasUpdate;
        return this;
    }

    public boolean isIgnorable() {
        return mIsIgnorable;
    }

    public UpdateEntity setIsIgnorable(boolean isIgnorable) {
        mIsIgnorable = isIgnorable;
        return this;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public UpdateEntity setVersionName(String versionName) {
        mVersionName = versionName;
        return this;
    }

    public String getUpdateContent() {
        return mUpdateContent;
    }

    public UpdateEntity setUpdateContent(String updateContent) {
        mUpdateContent = updateContent;
        return this;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public UpdateEntity setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
        return this;
    }

    public long getSize() {
        return mSize;
    }

    public UpdateEntity setSize(long size) {
        mSize = size;
        return this;
    }
}
