package com.obnoria.fantuanstore.entity;

/**
 * A local image waiting for upload and the index of the block it belongs to.
 */
public class UploadImageMap {

    /**
     * Index of the owning block, so the uploaded path can be written back to the same block.
     */
    private int position;
    private String path;

    /**
     * Both values are fixed here; the setters exist only for later changes.
     */
    public UploadImageMap(int position, String path) {
        this.position = position;
        this.path = path;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
