/*
 * Holds one product's sku, supplier id, multilingual title and description, picture reference and
 * price. Because the class is Serializable, every non-null field must be serializable too,
 * including MultilangString and Price; otherwise writing the product as an extra throws
 * NotSerializableException.
 */
package com.bradabex.viggoandroidtvlauncher.object;

import java.io.Serializable;

/**
 * An e-commerce product of the configuration. It travels to the order screen as an intent extra,
 * hence Serializable.
 */
public class Product implements Serializable {
    /**
     * Kept fixed so that serialized products still read back after compatible changes; without it,
     * Java would derive the id from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String sku;
    /**
     * A primitive, so a missing supplier id reads as 0.
     */
    private int supplierId;
    private MultilangString title;
    private MultilangString description;
    private String picture;
    private Price price;

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(int supplierId) {
        this.supplierId = supplierId;
    }

    public MultilangString getTitle() {
        return title;
    }

    public void setTitle(MultilangString title) {
        this.title = title;
    }

    public MultilangString getDescription() {
        return description;
    }

    public void setDescription(MultilangString description) {
        this.description = description;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Price getPrice() {
        return price;
    }

    public void setPrice(Price price) {
        this.price = price;
    }
}
