/*
 * Describes one banner item by path and type. Images use the two-argument constructor, while video
 * items also carry a cover path and a video path.
 */
package com.obnoria.fantuanstore.entity;

/**
 * One banner item on the goods screens: an image, or a video shown by its cover.
 */
public class GoodsBannerEntity {

    private String path;
    /**
     * "image" or "video".
     */
    private String type;
    /**
     * Set only by the four-argument constructor or by its setter.
     */
    private String covePath;
    private String videoPath;

    /**
     * Leaves covePath and videoPath null.
     */
    public GoodsBannerEntity(String path, String type) {
        this.path = path;
        this.type = type;
    }

    public GoodsBannerEntity(String path, String type, String covePath, String videoPath) {
        this.path = path;
        this.type = type;
        this.covePath = covePath;
        this.videoPath = videoPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCovePath() {
        return covePath;
    }

    public void setCovePath(String covePath) {
        this.covePath = covePath;
    }

    /**
     * Null for items built with the two-argument constructor.
     */
    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
