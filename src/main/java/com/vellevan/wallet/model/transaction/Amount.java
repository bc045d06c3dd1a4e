/*
 * Pairs a value with its currency, both kept as text, so nothing is converted to a number here.
 * Serializable, so it travels inside serialized transactions and effects.
 */
package com.vellevan.wallet.model.transaction;

import java.io.Serializable;

/**
 * A value in a currency.
 */
public class Amount implements Serializable {

    private String value;
    private String currency;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
