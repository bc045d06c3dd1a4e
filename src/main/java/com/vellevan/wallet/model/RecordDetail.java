/*
 * Holds the details of one product order for display: order number, product and price, the payment
 * count and amount, the fee and its rate, the currency, the creation time, and the consignee's
 * phone and address. Each field is a String with a getter and setter and no logic between them.
 * Nothing is parsed, rounded or validated here, and a value never set stays null. Any number
 * format or currency label therefore has to come from the source or from the screen that shows it.
 */
package com.vellevan.wallet.model;

import com.garvevex.lib.data.model.BaseModel;

/**
 * Details of one product order. Every value is text, because each goes to
 * ViewHelper.setText(int, CharSequence) as sent.
 */
public class RecordDetail extends BaseModel {

    private String orderNo;
    private String productName;
    private String price;
    private String paymentCount;
    private String paymentAmount;
    private String fee;
    /**
     * Stored apart from fee; neither value is computed from the other here, so changing one leaves
     * the other as it was.
     */
    private String feeRate;
    private String grtCurrency;
    private String createdAt;
    private String consignee;
    private String phone;
    /**
     * A single string for the whole delivery address; the class keeps no separate address parts.
     */
    private String allAddress;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPaymentCount() {
        return paymentCount;
    }

    public void setPaymentCount(String paymentCount) {
        this.paymentCount = paymentCount;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getFeeRate() {
        return feeRate;
    }

    public void setFeeRate(String feeRate) {
        this.feeRate = feeRate;
    }

    public String getGrtCurrency() {
        return grtCurrency;
    }

    public void setGrtCurrency(String grtCurrency) {
        this.grtCurrency = grtCurrency;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAllAddress() {
        return allAddress;
    }

    public void setAllAddress(String allAddress) {
        this.allAddress = allAddress;
    }
}
