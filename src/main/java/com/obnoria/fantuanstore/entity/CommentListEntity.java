/*
 * Holds one page of comments: a message, a status and a data object wrapping the list. Each item
 * carries the commenter's details, the text, a rating and images, plus the shop's reply spread
 * over three fields that a CommentBackEntity can be built from.
 */
package com.obnoria.fantuanstore.entity;

import java.util.List;

/**
 * Response with one page of comments.
 */
public class CommentListEntity {

    private String msg;
    private DataBean data;
    private int status;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class DataBean {

        /**
         * Reached through getData().getList(); either level is null when never set.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One comment; its fields are filled from the response and read through the getters.
         */
        public static class ListBean {

            private String id;
            private String headImg;
            private String nickname;
            /**
             * Kept as the server formats it; nothing here parses it.
             */
            private String createTime;
            private String content;
            /**
             * Rating on a 0-10 scale.
             */
            private float star;
            /**
             * Relative image paths joined by ",".
             */
            private String images;
            /**
             * 1 when the shop has replied.
             */
            private int isReply;
            /**
             * Reply text; together with shopName and shopLogo it fills a CommentBackEntity.
             */
            private String shopReply;
            private String shopName;
            private String shopLogo;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            /**
             * Avatar path; headImg and nickname describe the commenter, not the shop.
             */
            public String getHeadImg() {
                return headImg;
            }

            public void setHeadImg(String headImg) {
                this.headImg = headImg;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            /**
             * Float, so half values such as 7.5 are kept.
             */
            public float getStar() {
                return star;
            }

            public void setStar(float star) {
                this.star = star;
            }

            /**
             * Example: "a.jpg,b.jpg" split on "," gives two relative paths, each still needing a
             * base address before it can be loaded.
             */
            public String getImages() {
                return images;
            }

            public void setImages(String images) {
                this.images = images;
            }

            /**
             * Int flag; 0, the default when unset, reads as no reply.
             */
            public int getIsReply() {
                return isReply;
            }

            public void setIsReply(int isReply) {
                this.isReply = isReply;
            }

            public String getShopReply() {
                return shopReply;
            }

            public void setShopReply(String shopReply) {
                this.shopReply = shopReply;
            }

            public String getShopName() {
                return shopName;
            }

            public void setShopName(String shopName) {
                this.shopName = shopName;
            }

            /**
             * Last of the three reply fields; all three are plain strings, and this class does not
             * tie them to isReply.
             */
            public String getShopLogo() {
                return shopLogo;
            }

            public void setShopLogo(String shopLogo) {
                this.shopLogo = shopLogo;
            }
        }
    }
}
