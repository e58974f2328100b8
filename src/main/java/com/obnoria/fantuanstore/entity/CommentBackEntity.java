/*
 * Holds a shop reply built in code from a logo, the reply text and the shop name, all given to the
 * constructor and changeable later through setters.
 */
package com.obnoria.fantuanstore.entity;

/**
 * The shop's reply shown under a comment.
 */
public class CommentBackEntity {

    private String shopLogo;
    private String content;
    private String shopName;

    /**
     * Takes the same three values that CommentListEntity's list items carry as shopLogo, shopReply
     * and shopName.
     */
    public CommentBackEntity(String shopLogo, String content, String shopName) {
        this.shopLogo = shopLogo;
        this.content = content;
        this.shopName = shopName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
