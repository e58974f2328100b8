package com.luck.picture.lib.entity;

/**
 * Stand-in for PictureSelector's LocalMedia (com.luck.picture.lib): one picked picture or video as the
 * app reads it back. The picking is done by qyuilib's ImageSelectUtil / VideoSelectUtil, which fill it.
 */
public class LocalMedia {

    private String path;
    private String androidQToPath;
    private String compressPath;
    private String cutPath;

    /**
     * Read-only here; the library's LocalMedia has setters.
     */
    public LocalMedia(String path, String androidQToPath, String compressPath, String cutPath) {
        this.path = path;
        this.androidQToPath = androidQToPath;
        this.compressPath = compressPath;
        this.cutPath = cutPath;
    }

    public String getPath() {
        return path;
    }

    public String getAndroidQToPath() {
        return androidQToPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public String getCutPath() {
        return cutPath;
    }
}
