/*
 * Holds one specification name and its list of values for editing.
 */
package com.obnoria.fantuanstore.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

//编辑时条目实体
public class SpecificationEditEntity {

    /**
     * Gson maps the JSON key "key" to speName and "value" to speList, so the Java names can change
     * without changing the JSON.
     */
    @SerializedName("key")
    private String speName;
    @SerializedName("value")
    private List<String> speList;

    public SpecificationEditEntity() {
    }

    public SpecificationEditEntity(String speName, List<String> speList) {
        this.speName = speName;
        this.speList = speList;
    }

    public String getSpeName() {
        return speName;
    }

    public void setSpeName(String speName) {
        this.speName = speName;
    }

    public List<String> getSpeList() {
        return speList;
    }

    public void setSpeList(List<String> speList) {
        this.speList = speList;
    }
}
