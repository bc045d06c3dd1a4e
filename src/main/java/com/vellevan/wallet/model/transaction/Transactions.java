package com.vellevan.wallet.model.transaction;

import java.io.Serializable;

/**
 * One entry of the transaction records (fastjson bean); the type names the subclass to read it
 * as. Travels as the "item" extra.
 */
public class Transactions implements Serializable {

    private String type;   // sent, received, offernew, offercancel, offereffect or failed
    private long date;   // milliseconds since the epoch
    private String hash;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
