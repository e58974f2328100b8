/*
 * Plain holder of three file paths for one picked video. Each path is null until its setter runs,
 * and nothing here checks the paths or ties the compressed copy to the original.
 */
package com.obnoria.fantuanstore.entity;

/**
 * A picked video: its cover, the original file and the compressed copy.
 */
public class VideoEntity {

    private String coverPath;
    private String videoPath;
    private String videoCompressor;

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoCompressor() {
        return videoCompressor;
    }

    public void setVideoCompressor(String videoCompressor) {
        this.videoCompressor = videoCompressor;
    }
}
