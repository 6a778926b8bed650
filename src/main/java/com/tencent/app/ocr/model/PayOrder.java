/*
 * Pairs an order number from the JSON key order_no with a WechatPayInfo object read from content.
 */
package com.tencent.app.ocr.model;

import com.google.gson.annotations.SerializedName;

public class PayOrder {
    @SerializedName(value = "order_no")
    private String orderNo;
    private WechatPayInfo content;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public WechatPayInfo getContent() {
        return content;
    }

    public void setContent(WechatPayInfo content) {
        this.content = content;
    }
}
