/*
 * Lets the pay dialog hand the entered password and share count to its host activity.
 */
package com.vellevan.wallet.market;

public interface BannerPayCallback {
    void paySuccess(String pwd, String amount);
}
