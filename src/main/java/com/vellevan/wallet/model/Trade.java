package com.vellevan.wallet.model;

/**
 * One offer of the order book: type (buy/sell), amount, price and total, as text.
 */
public class Trade {

    private String type;
    private String amount;
    private String price;
    private String total;

    public void setType(String type) {
        this.type = type;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}
