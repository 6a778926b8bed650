/*
 * Gson model for a package with a price, an original price, a sort key and a length stored in
 * expiresDate, plus a derived per-unit price.
 */
package com.tencent.app.ocr.model;

import com.google.gson.annotations.SerializedName;

public class Package {

    private int id;
    private String title;
    private float price;
    @SerializedName(value = "original_price")
    private float originalPrice;
    private int sort;
    @SerializedName(value = "expires_date")
    private int expiresDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Divides price by expiresDate, except that -1 returns the fixed 0.01 instead. Example: price
     * 30 and expiresDate 3 give 10.0. No field backs this value, so Gson never reads or writes it.
     */
    public float getMonthPrice() {
        if (expiresDate == -1)
            return 0.01f;
        else
            return price / (float) expiresDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(float originalPrice) {
        this.originalPrice = originalPrice;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getExpiresDate() {
        return expiresDate;
    }

    public void setExpiresDate(int expiresDate) {
        this.expiresDate = expiresDate;
    }
}
