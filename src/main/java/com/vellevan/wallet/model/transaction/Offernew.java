/*
 * Carries the inherited transaction fields plus an effects list, which starts empty and is null
 * only after setEffects(null).
 */
package com.vellevan.wallet.model.transaction;

import java.util.ArrayList;

/**
 * An exchange offer placed.
 */
public class Offernew extends Transactions {

    private ArrayList<Effect> effects = new ArrayList<>();

    public ArrayList<Effect> getEffects() {
        return effects;
    }

    public void setEffects(ArrayList<Effect> effects) {
        this.effects = effects;
    }
}
