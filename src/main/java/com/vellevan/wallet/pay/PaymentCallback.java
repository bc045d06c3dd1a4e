/*
 * Single-method callback that hands a secret string to its implementer; PaymentActivity uses it to
 * create a payment.
 */
package com.vellevan.wallet.pay;

/**
 * 接口回调
 */
public interface PaymentCallback {

    void paySuccess(String secret);
}
