/*
 * Turns specification JSON into display strings. getKeyStr joins the keys of a SpeEntity array
 * with "/". getOrderSpeStr flattens every value list of a SpeEntity array into one comma list. If
 * that parse throws JsonSyntaxException, it reparses the text as a SubmitSpeEntity array through
 * getOrderDetailsSpeStr, which joins one value per entry with ",". Null or empty input returns ""
 * from all three methods.
 */
package com.obnoria.fantuanstore.util;

import android.text.TextUtils;

import com.zennedor.qyuilib.util.GsonUtil;
import com.google.gson.JsonSyntaxException;
import com.obnoria.fantuanstore.entity.SpeEntity;
import com.obnoria.fantuanstore.entity.SubmitSpeEntity;

//  规格算法
public class SpecificationUtil {

    /**
     * 规格名称以 "/" 拼接
     */
    public static String getKeyStr(String speStr) {
        if (TextUtils.isEmpty(speStr)) return "";
        SpeEntity[] specifications = GsonUtil.fromJson(speStr, SpeEntity[].class);
        StringBuffer size = new StringBuffer();
        // Example: keys color and size give "color/size". An empty array gives "".
        for (int i = 0; i < specifications.length; i++) {
            if (i < specifications.length - 1) {
                size.append(specifications[i].getKey() + "/");
            } else {
                size.append(specifications[i].getKey());
            }
        }
        return size.toString();
    }

    /**
     * 规格值拼接，解析失败时按 SubmitSpeEntity 格式处理
     */
    public static String getOrderSpeStr(String speStr) {
        if (TextUtils.isEmpty(speStr)) return "";
        try {
            SpeEntity[] specifications = GsonUtil.fromJson(speStr, SpeEntity[].class);
            StringBuffer size = new StringBuffer();
            // Example: two specs with values [red, blue] and [L] give "red,blue,L".
            for (int i = 0; i < specifications.length; i++) {
                for (int j = 0; j < specifications[i].getValue().size(); j++) {
                    // A comma follows every value but the last one of the last spec.
                    if (i < specifications.length - 1 || j < specifications[i].getValue().size() - 1) {
                        size.append(specifications[i].getValue().get(j) + ",");
                    } else {
                        size.append(specifications[i].getValue().get(j));
                    }
                }
            }
            return size.toString();
        }catch (JsonSyntaxException e){
            // Only a JsonSyntaxException falls back here. Any exception from the fallback parse is
            // not caught in this method.
            return getOrderDetailsSpeStr(speStr);
        }
    }

    /**
     * 规格值以 "," 拼接
     */
    public static String getOrderDetailsSpeStr(String speStr) {
        if (TextUtils.isEmpty(speStr)) return "";
        SubmitSpeEntity[] specifications = GsonUtil.fromJson(speStr, SubmitSpeEntity[].class);
        StringBuffer size = new StringBuffer();
        // Each entry contributes its single value, so entries with values S and red give "S,red".
        for (int i = 0; i < specifications.length; i++) {
            if (i < specifications.length - 1) {
                size.append(specifications[i].getValue() + ",");
            } else {
                size.append(specifications[i].getValue());
            }
        }
        return size.toString();
    }
}
