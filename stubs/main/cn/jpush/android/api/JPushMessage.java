/*
 * Stand-in for JPush's JPushMessage (cn.jpush.android.api): the result of an alias operation.
 */
package cn.jpush.android.api;

public class JPushMessage {

    private int sequence;
    private String alias;
    private int errorCode;

    public JPushMessage(int sequence, String alias, int errorCode) {
        this.sequence = sequence;
        this.alias = alias;
        this.errorCode = errorCode;
    }

    public String getAlias() {
        return alias;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "JPushMessage{sequence=" + sequence + ", alias='" + alias + "', errorCode=" + errorCode + "}";
    }
}
