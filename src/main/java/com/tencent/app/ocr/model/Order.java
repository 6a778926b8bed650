/*
 * Data holder for one order: status, amount, package price, title, order id, payment type and
 * three timestamps. Several fields take their JSON key names from SerializedName, so renaming a
 * Java field does not change the wire format, but changing a key value does.
 */
package com.tencent.app.ocr.model;

import com.google.gson.annotations.SerializedName;

public class Order {
    private int status;
    private int amount;
    @SerializedName(value = "package_price")
    private float packagePrice;
    private String title;
    /**
     * The JSON key orderid is exposed through getId.
     */
    @SerializedName(value = "orderid")
    private String id;
    /**
     * The JSON key type holds what this class calls payType.
     */
    @SerializedName(value = "type")
    private String payType;
    /**
     * All three times are longs here, while UserPackage keeps its expiry as an int.
     */
    @SerializedName(value = "expires_time")
    private long expiresTime;
    @SerializedName(value = "updatetime")
    private long updateTime;
    @SerializedName(value = "createtime")
    private long createTime;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public float getPackagePrice() {
        return packagePrice;
    }

    public void setPackagePrice(float packagePrice) {
        this.packagePrice = packagePrice;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
