/*
 * Models a product specification as a key name with a list of values, each value carrying its own
 * checked flag. The nested SpecificationsValue has no link back to its parent, so which entity a
 * value belongs to comes only from the childList that holds it.
 */
package com.obnoria.fantuanstore.entity;

import java.util.List;

//商品规格对象
public class SpecificationsEntity {
    private String specificationKeyName;
    private List<SpecificationsValue> childList;

    public SpecificationsEntity() {
    }

    public SpecificationsEntity(String specificationKeyName, List<SpecificationsValue> childList) {
        this.specificationKeyName = specificationKeyName;
        // The list is stored as given, without a copy, so later changes to the caller's list show
        // up here.
        this.childList = childList;
    }

    public String getSpecificationKeyName() {
        return specificationKeyName;
    }

    public void setSpecificationKeyName(String specificationKeyName) {
        this.specificationKeyName = specificationKeyName;
    }

    public List<SpecificationsValue> getChildList() {
        return childList;
    }

    public void setChildList(List<SpecificationsValue> childList) {
        this.childList = childList;
    }

    //属性值
    public static class SpecificationsValue{
        private String specificationsValueName;
        /**
         * Each value keeps its own selection state, and nothing here stops several values in one
         * list from being checked at once.
         */
        private boolean isCheck;

        public SpecificationsValue() {
        }
        public SpecificationsValue(String specificationsValueName, boolean isCheck) {
            this.specificationsValueName = specificationsValueName;
            this.isCheck = isCheck;
        }

        public String getSpecificationsValueName() {
            return specificationsValueName;
        }

        public void setSpecificationsValueName(String specificationsValueName) {
            this.specificationsValueName = specificationsValueName;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
