package com.obnoria.fantuanstore.entity;

import java.io.Serializable;

/**
 * One block of rich content: an image path or a piece of text.
 */
public class ImageTxtEntity implements Serializable {

    /**
     * "images" or "text".
     */
    private String type;
    /**
     * Holds an image path when type is "images" and the text itself when type is "text".
     */
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
