/*
 * Holds the details response for one goods item: a message, a status and a Serializable data
 * object. That object mixes plain values such as name, prices, stock, sales and flags with strings
 * that hold encoded data: a comma-joined image list, and JSON arrays for specifications, rich
 * content, contents and instructions, which callers must parse themselves. Only the inner object
 * is Serializable, so it is the part that moves between screens.
 */
package com.obnoria.fantuanstore.entity;

import java.io.Serializable;

/**
 * Response with the details of one goods item.
 */
public class GoodsDetailsEntity {

    private String msg;
    /**
     * This is the part that travels; the outer wrapper is not Serializable.
     */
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

    /**
     * The goods item; passed on to the edit screens as an extra.
     */
    public static class DataBean implements Serializable {

        private String name;
        private String typeId;
        private String tag;
        /**
         * Relative image paths joined by ",".
         */
        private String images;
        private String video;
        private String videoImg;
        /**
         * All prices are floats, so values like 19.9 are stored approximately; round them when
         * comparing or adding.
         */
        private float appPrice;
        /**
         * Example: with 29.9 here and 19.9 as appPrice, the float difference comes out as 10.0
         * only after rounding.
         */
        private float originalPrice;
        private float shopPrice;
        private float distributionPrice;
        /**
         * Float amount; 0 when unset.
         */
        private float boxFee;
        /**
         * Float with no scale fixed by this class, unlike the shop discount in HomeEntity, which
         * uses a ten-point scale.
         */
        private float discount;
        /**
         * The count fields are ints, and any left unset read as 0.
         */
        private int stock;
        private int sales;
        /**
         * Two separate counts kept side by side; nothing here relates them.
         */
        private int realSales;
        private int limitNum;
        /**
         * Int flags; 0 is the default when they are never set.
         */
        private int isComment;
        /**
         * Goes together with speJson, which holds the specification list as JSON.
         */
        private int isSpe;
        /**
         * JSON array of SpeEntity.
         */
        private String speJson;
        /**
         * JSON array of ImageTxtEntity.
         */
        private String content;
        /**
         * JSON array of EditContentEntity.
         */
        private String details;
        /**
         * JSON array of strings.
         */
        private String instructions;
        /**
         * 1 on shelf, 0 off shelf.
         */
        private int state;
        /**
         * Kept separately from audit; this class gives auditState no scale.
         */
        private int auditState;
        /**
         * -1 none, 0 rejected, 1 passed, 2 pending.
         */
        private int audit;
        /**
         * Three activity ints kept side by side; GoodsListEntity carries only activityState.
         */
        private int activityState;
        private int activityNum;
        private int sysActivityNum;
        /**
         * Deadline strings kept as sent; nothing here parses them into dates.
         */
        private String finalBuyTime;
        private String finalUseTime;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Example: "a.jpg,b.jpg" split on "," gives two relative paths; the list entity carries
         * only firstImg.
         */
        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getVideoImg() {
            return videoImg;
        }

        public void setVideoImg(String videoImg) {
            this.videoImg = videoImg;
        }

        public float getAppPrice() {
            return appPrice;
        }

        public void setAppPrice(float appPrice) {
            this.appPrice = appPrice;
        }

        public float getOriginalPrice() {
            return originalPrice;
        }

        public void setOriginalPrice(float originalPrice) {
            this.originalPrice = originalPrice;
        }

        public float getShopPrice() {
            return shopPrice;
        }

        public void setShopPrice(float shopPrice) {
            this.shopPrice = shopPrice;
        }

        public float getDistributionPrice() {
            return distributionPrice;
        }

        public void setDistributionPrice(float distributionPrice) {
            this.distributionPrice = distributionPrice;
        }

        public float getBoxFee() {
            return boxFee;
        }

        public void setBoxFee(float boxFee) {
            this.boxFee = boxFee;
        }

        public float getDiscount() {
            return discount;
        }

        public void setDiscount(float discount) {
            this.discount = discount;
        }

        public int getStock() {
            return stock;
        }

        public void setStock(int stock) {
            this.stock = stock;
        }

        public int getSales() {
            return sales;
        }

        public void setSales(int sales) {
            this.sales = sales;
        }

        public int getRealSales() {
            return realSales;
        }

        public void setRealSales(int realSales) {
            this.realSales = realSales;
        }

        public int getLimitNum() {
            return limitNum;
        }

        public void setLimitNum(int limitNum) {
            this.limitNum = limitNum;
        }

        public int getIsComment() {
            return isComment;
        }

        public void setIsComment(int isComment) {
            this.isComment = isComment;
        }

        public int getIsSpe() {
            return isSpe;
        }

        public void setIsSpe(int isSpe) {
            this.isSpe = isSpe;
        }

        /**
         * Stays a raw string until a caller parses it into SpeEntity objects.
         */
        public String getSpeJson() {
            return speJson;
        }

        public void setSpeJson(String speJson) {
            this.speJson = speJson;
        }

        /**
         * JSON, not HTML; each array element becomes one ImageTxtEntity.
         */
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * Each array element maps to one EditContentEntity with name, spu and price strings.
         */
        public String getDetails() {
            return details;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        /**
         * Example: ["A","B"] parses to two strings, one per instruction line.
         */
        public String getInstructions() {
            return instructions;
        }

        public void setInstructions(String instructions) {
            this.instructions = instructions;
        }

        /**
         * An unset state also reads 0, the same as off shelf.
         */
        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getAuditState() {
            return auditState;
        }

        public void setAuditState(int auditState) {
            this.auditState = auditState;
        }

        /**
         * If never set, audit stays 0, which this scale reads as rejected rather than none (-1).
         */
        public int getAudit() {
            return audit;
        }

        public void setAudit(int audit) {
            this.audit = audit;
        }

        public int getActivityState() {
            return activityState;
        }

        public void setActivityState(int activityState) {
            this.activityState = activityState;
        }

        public int getActivityNum() {
            return activityNum;
        }

        public void setActivityNum(int activityNum) {
            this.activityNum = activityNum;
        }

        public int getSysActivityNum() {
            return sysActivityNum;
        }

        public void setSysActivityNum(int sysActivityNum) {
            this.sysActivityNum = sysActivityNum;
        }

        public String getFinalBuyTime() {
            return finalBuyTime;
        }

        public void setFinalBuyTime(String finalBuyTime) {
            this.finalBuyTime = finalBuyTime;
        }

        public String getFinalUseTime() {
            return finalUseTime;
        }

        /**
         * Setters store values as given; no check ties the fields together.
         */
        public void setFinalUseTime(String finalUseTime) {
            this.finalUseTime = finalUseTime;
        }
    }
}
