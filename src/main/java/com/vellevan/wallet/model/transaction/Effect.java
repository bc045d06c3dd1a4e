/*
 * Holds one effect of an exchange transaction: its kind, its side, four Amounts, a price and a
 * hash. Each Amount field is null until set, so a reader must check it before calling getValue on
 * it. The class is Serializable, so effects travel inside the serialized transaction lists that
 * hold them.
 */
package com.vellevan.wallet.model.transaction;

import java.io.Serializable;

/**
 * One effect of an exchange transaction.
 */
public class Effect implements Serializable {

    private String effect;   // offer_created, offer_partially_funded, offer_bought, offer_funded or offer_cancelled
    private String type;   // buy or sell (offer_created), bought or sold (fills)
    private Amount gets;
    private Amount pays;
    private Amount got;
    private Amount paid;
    /**
     * Kept as given text; it is not computed from the amounts here, so it may differ from their
     * ratio in rounding.
     */
    private String price;
    private String hash;

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Amount getGets() {
        return gets;
    }

    public void setGets(Amount gets) {
        this.gets = gets;
    }

    public Amount getPays() {
        return pays;
    }

    public void setPays(Amount pays) {
        this.pays = pays;
    }

    public Amount getGot() {
        return got;
    }

    public void setGot(Amount got) {
        this.got = got;
    }

    public Amount getPaid() {
        return paid;
    }

    public void setPaid(Amount paid) {
        this.paid = paid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
