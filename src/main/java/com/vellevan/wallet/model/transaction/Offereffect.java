/*
 * Extends Transactions with an effects list, created empty so readers can loop without a null
 * check unless setEffects(null) was called.
 */
package com.vellevan.wallet.model.transaction;

import java.util.ArrayList;

/**
 * An exchange offer filled by another's offer.
 */
public class Offereffect extends Transactions {

    private ArrayList<Effect> effects = new ArrayList<>();

    public ArrayList<Effect> getEffects() {
        return effects;
    }

    public void setEffects(ArrayList<Effect> effects) {
        this.effects = effects;
    }
}
