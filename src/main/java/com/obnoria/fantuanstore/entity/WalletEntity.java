/*
 * Data holder for one page of balance records, read by walking getData().getList() and then each
 * ListBean. Each record carries its own fields plus two optional detail beans, and nothing in
 * these classes links a record's type to which detail bean is filled. Every object reference is
 * null and every number 0 until its setter runs. Only the two detail beans are Serializable, so
 * they can pass alone through Java serialization while the enclosing classes cannot.
 */
package com.obnoria.fantuanstore.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response with one page of balance records.
 */
public class WalletEntity {

    private String msg;
    private DataBean data;
    /**
     * An int defaults to 0, so a reply that never sets status reads as status 0.
     */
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
         * Null until setList runs, not an empty list, so a reader must check it before iterating;
         * the list object is stored and returned as given, with no copy.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One balance record; it is not Serializable, so writing a whole ListBean through Java
         * serialization throws NotSerializableException even though its detail beans allow it.
         */
        public static class ListBean {

            private String id;
            private String number;
            /**
             * Kept as the text received; no code here parses or checks the date format.
             */
            private String createTime;
            /**
             * Record type: an order type, or "extract" for a withdrawal.
             */
            private String type;
            /**
             * Order id of an order record.
             */
            private String objId;
            /**
             * A float holds a binary approximation with about seven significant digits, so 0.1 is
             * stored as 0.100000001490116; from 131072 upward the gap between neighbouring floats
             * is 0.015625, so not every cent value can be told apart.
             */
            private float money;
            /**
             * Set on order records.
             */
            private OrderInfoBean orderInfo;
            /**
             * Set on withdrawal records.
             */
            private ExtractInfoBean extractInfo;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getNumber() {
                return number;
            }

            public void setNumber(String number) {
                this.number = number;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getObjId() {
                return objId;
            }

            public void setObjId(String objId) {
                this.objId = objId;
            }

            public float getMoney() {
                return money;
            }

            public void setMoney(float money) {
                this.money = money;
            }

            public OrderInfoBean getOrderInfo() {
                return orderInfo;
            }

            public void setOrderInfo(OrderInfoBean orderInfo) {
                this.orderInfo = orderInfo;
            }

            public ExtractInfoBean getExtractInfo() {
                return extractInfo;
            }

            public void setExtractInfo(ExtractInfoBean extractInfo) {
                this.extractInfo = extractInfo;
            }

            /**
             * Serializable without a declared serialVersionUID, so Java derives one from the class
             * shape; adding, removing or retyping a field changes it, and a copy written before
             * such a change fails to read back with InvalidClassException.
             */
            public static class OrderInfoBean implements Serializable {

                /**
                 * Order number as text; separate from ListBean.objId, and nothing here checks that
                 * the two name the same order.
                 */
                private String orderNo;
                private String nickname;
                private String createTime;
                private String userTime;
                private String type;
                /**
                 * The float limits described for ListBean.money apply to all three amounts; no
                 * code here keeps them consistent with one another or with the record's money.
                 */
                private float totalMoney;
                private float shopAddBalance;
                private float sysMoney;

                public String getOrderNo() {
                    return orderNo;
                }

                public void setOrderNo(String orderNo) {
                    this.orderNo = orderNo;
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

                public String getUserTime() {
                    return userTime;
                }

                public void setUserTime(String userTime) {
                    this.userTime = userTime;
                }

                public String getType() {
                    return type;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public float getTotalMoney() {
                    return totalMoney;
                }

                public void setTotalMoney(float totalMoney) {
                    this.totalMoney = totalMoney;
                }

                public float getShopAddBalance() {
                    return shopAddBalance;
                }

                public void setShopAddBalance(float shopAddBalance) {
                    this.shopAddBalance = shopAddBalance;
                }

                public float getSysMoney() {
                    return sysMoney;
                }

                public void setSysMoney(float sysMoney) {
                    this.sysMoney = sysMoney;
                }
            }

            /**
             * Serializable on the same terms as OrderInfoBean: the UID is computed from the
             * fields, so changing them breaks reading copies serialized earlier.
             */
            public static class ExtractInfoBean implements Serializable {

                /**
                 * 0 failed, 1 done, 2 pending.
                 */
                private int audit;
                private String number;
                private String auditReason;
                /**
                 * A float like the other amounts, and independent of the enclosing record's money;
                 * nothing here checks that the two agree.
                 */
                private float money;
                private String platform;
                private String repeatAccount;
                private String receiptName;
                private String linkPhone;

                /**
                 * Returns 0 both when the reply said failed and when setAudit never ran, so an
                 * absent value cannot be told apart from a failure here.
                 */
                public int getAudit() {
                    return audit;
                }

                public void setAudit(int audit) {
                    this.audit = audit;
                }

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }

                public String getAuditReason() {
                    return auditReason;
                }

                public void setAuditReason(String auditReason) {
                    this.auditReason = auditReason;
                }

                public float getMoney() {
                    return money;
                }

                public void setMoney(float money) {
                    this.money = money;
                }

                public String getPlatform() {
                    return platform;
                }

                public void setPlatform(String platform) {
                    this.platform = platform;
                }

                public String getRepeatAccount() {
                    return repeatAccount;
                }

                public void setRepeatAccount(String repeatAccount) {
                    this.repeatAccount = repeatAccount;
                }

                public String getReceiptName() {
                    return receiptName;
                }

                public void setReceiptName(String receiptName) {
                    this.receiptName = receiptName;
                }

                public String getLinkPhone() {
                    return linkPhone;
                }

                public void setLinkPhone(String linkPhone) {
                    this.linkPhone = linkPhone;
                }
            }
        }
    }
}
