/*
 * Carries the public key of the receiving wallet; the no-arg constructor leaves it null until
 * setPublicKey is called.
 */
package com.vellevan.wallet.model;

public class QRcode {

    private String publicKey;//收款钱包公钥

    public QRcode(String publicKey) {
        this.publicKey = publicKey;
    }

    public QRcode() {
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
