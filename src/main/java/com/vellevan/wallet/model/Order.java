package com.vellevan.wallet.model;

/**
 * One of the user's open exchange offers (fastjson bean of getOrders). Posted on EventBus to be
 * cancelled.
 */
public class Order {

    private String type;   // buy or sell
    private String pair;   // "BASE+issuer/COUNTER+issuer"
    private String price;
    private String amount;
    private String sequence;   // offer id used to cancel
    private int dataPosition;   // adapter row, set by OrderViewHolder

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPair() {
        return pair;
    }

    public void setPair(String pair) {
        this.pair = pair;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public int getDataPosition() {
        return dataPosition;
    }

    public void setDataPosition(int dataPosition) {
        this.dataPosition = dataPosition;
    }
}
