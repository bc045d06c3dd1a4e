/*
 * Plain data holder for one purchase record. Its four fields are Strings that are stored and
 * returned without parsing or checking, so a value never set stays null.
 */
package com.vellevan.wallet.model;

import com.garvevex.lib.data.model.BaseModel;

/**
 * One product order in the purchase records; travels as the "Extra_KEY" extra.
 */
public class BuyRecord extends BaseModel {

    private String orderNo;
    private String productName;
    /**
     * Kept as text, so the amount is never rounded or converted between the source and the screen.
     */
    private String totalAmount;
    private String createdAt;   // shown as sent

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
