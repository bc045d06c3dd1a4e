/*
 * Callback interface that delivers a Market through onTradingClick.
 */
package com.vellevan.wallet.market;

import com.vellevan.wallet.model.Market;

public interface OnMarketTradingListener {

    void onTradingClick(Market market);

}
