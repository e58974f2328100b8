package com.obnoria.fantuanstore.entity;

import java.io.Serializable;

/**
 * One line of a set meal's contents: name, quantity and price as typed.
 */
public class EditContentEntity implements Serializable {

    /**
     * Serializable with no serialVersionUID. Renaming or adding fields breaks reading copies
     * serialized earlier.
     */
    private String name;
    private String spu;
    /**
     * Held as typed, so it may be empty or non-numeric. Parse it before any arithmetic.
     */
    private String price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpu() {
        return spu;
    }

    public void setSpu(String spu) {
        this.spu = spu;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
