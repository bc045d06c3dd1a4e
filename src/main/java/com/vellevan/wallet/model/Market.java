/*
 * Holds a market summary whose fields are filled one by one through setters. Values are kept as
 * the strings they arrive in, so any formatting or arithmetic is left to the code that reads them.
 * Every field is null until set, and the getters return exactly what was set.
 */
package com.vellevan.wallet.model;

/**
 * The market summary row: volume, count, high, last, low, open and change percent, as text.
 */
public class Market {

    private String amount;
    private String count;
    private String high;
    private String last;
    private String low;
    private String open;
    private String pct;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getPct() {
        return pct;
    }

    public void setPct(String pct) {
        this.pct = pct;
    }
}
