/*
 * Holds a refused transaction. It inherits type, date and hash from Transactions and adds an
 * effects list and a result string. The list starts empty and is null only if setEffects is given
 * null.
 */
package com.vellevan.wallet.model.transaction;

import java.util.ArrayList;

/**
 * A transaction the ledger refused; result is its reason.
 */
public class Failed extends Transactions {

    private ArrayList<Effect> effects = new ArrayList<>();
    private String result;

    public ArrayList<Effect> getEffects() {
        return effects;
    }

    public void setEffects(ArrayList<Effect> effects) {
        this.effects = effects;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
