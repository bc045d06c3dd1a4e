/*
 * Callback interface that reports a trade type as a string.
 */
package com.vellevan.wallet.market;

public interface OnChangeedTradeTypeListener {
	void onChangeType(String type);
}
