/*
 * Callback interface that delivers a Trade through onTradingClick.
 */
package com.vellevan.wallet.market;

import com.vellevan.wallet.model.Trade;

public interface OnTradeSellListener {

    void onTradingClick(Trade trade);

}
