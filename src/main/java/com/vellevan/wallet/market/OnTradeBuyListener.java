/*
 * Callback that TradeBuyAdapter calls with the Trade of a tapped row.
 */
package com.vellevan.wallet.market;

import com.vellevan.wallet.model.Trade;

public interface OnTradeBuyListener {

    void onTradingClick(Trade trade);

}
