/*
 * Holds the shop's certification record as last submitted. The outer class keeps msg and status,
 * and DataBean holds the name, category and city ids, address and coordinates, image paths for the
 * logo, licences and both sides of the ID card, plus the audit code and reason. The class only
 * stores values; it does not build image URLs, parse coordinates or interpret the audit code, so
 * screens that prefill or show the form work from the raw fields.
 */
package com.obnoria.fantuanstore.entity;

/**
 * Response with the shop certification record.
 */
public class ShopInfoEntity {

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

    /**
     * The certification form as last submitted. An empty id means nothing has been submitted yet.
     */
    public static class DataBean {

        /**
         * An unset id is null rather than empty, so calling isEmpty() alone throws
         * NullPointerException on it; check for null first to cover both cases.
         */
        private String id;
        private String name;
        /**
         * typeId and cityId hold ids rather than names, so showing a name means looking the id up
         * elsewhere.
         */
        private String typeId;
        private String cityId;
        private String address;
        /**
         * lat and lon are strings; Double.parseDouble throws on null or empty text, so check them
         * before parsing.
         */
        private String lat;
        private String lon;
        /**
         * Image fields are relative paths.
         */
        private String logo;
        private String license;
        private String hygieneLicense;
        private String idCardFront;
        private String idCardBack;
        /**
         * 0 rejected, 1 approved, 2 pending.
         */
        private int audit;
        /**
         * Nothing here links auditReason to the audit code, so it can be null or empty for any
         * audit value. An unset audit reads 0, the same code as a rejection.
         */
        private String auditReason;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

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

        public String getCityId() {
            return cityId;
        }

        public void setCityId(String cityId) {
            this.cityId = cityId;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLon() {
            return lon;
        }

        public void setLon(String lon) {
            this.lon = lon;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getLicense() {
            return license;
        }

        public void setLicense(String license) {
            this.license = license;
        }

        public String getHygieneLicense() {
            return hygieneLicense;
        }

        public void setHygieneLicense(String hygieneLicense) {
            this.hygieneLicense = hygieneLicense;
        }

        public String getIdCardFront() {
            return idCardFront;
        }

        public void setIdCardFront(String idCardFront) {
            this.idCardFront = idCardFront;
        }

        public String getIdCardBack() {
            return idCardBack;
        }

        public void setIdCardBack(String idCardBack) {
            this.idCardBack = idCardBack;
        }

        public int getAudit() {
            return audit;
        }

        public void setAudit(int audit) {
            this.audit = audit;
        }

        public String getAuditReason() {
            return auditReason;
        }

        public void setAuditReason(String auditReason) {
            this.auditReason = auditReason;
        }
    }
}
