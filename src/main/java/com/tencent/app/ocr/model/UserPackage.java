/*
 * Data holder for a package the user owns: id, expiry time, order number, price and title, each
 * bound to a snake_case JSON key.
 */
package com.tencent.app.ocr.model;

import com.google.gson.annotations.SerializedName;

public class UserPackage {
    private int id;
    /**
     * TheApplication.loadUserPackage prefers a value of -1 over all others and otherwise picks the
     * largest. It is an int, while Order keeps expires_time as a long.
     */
    @SerializedName(value = "expires_time")
    private int expiresTime;
    @SerializedName(value = "order_no")
    private String orderNo;
    @SerializedName(value = "package_price")
    private float packagePrice;
    @SerializedName(value = "package_title")
    private String packageTitle;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(int expiresTime) {
        this.expiresTime = expiresTime;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public float getPackagePrice() {
        return packagePrice;
    }

    public void setPackagePrice(float packagePrice) {
        this.packagePrice = packagePrice;
    }

    public String getPackageTitle() {
        return packageTitle;
    }

    public void setPackageTitle(String packageTitle) {
        this.packageTitle = packageTitle;
    }
}
