/*
 * Holds one trust line, with every value given to the constructor. There are no setters, so the
 * values never change afterwards. The limit stays a String, so nothing is rounded or compared
 * here.
 */
package com.vellevan.wallet.model;

/**
 * A gateway (trust line) of the user: currency, issuer and limit.
 */
public class Fingate {

    private String name;
    private String currency;
    private String issuer;
    private String limit;
    private boolean frozen;

    public Fingate(String name, String currency, String issuer, String limit, boolean frozen) {
        this.name = name;
        this.currency = currency;
        this.issuer = issuer;
        this.limit = limit;
        this.frozen = frozen;
    }

    public String getName() {
        return name;
    }

    public String getCurrency() {
        return currency;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getLimit() {
        return limit;
    }
}
