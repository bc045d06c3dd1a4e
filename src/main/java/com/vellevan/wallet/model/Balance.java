package com.vellevan.wallet.model;

/**
 * One currency of the user's wallet: total value and frozen part, as text.
 */
public class Balance {

    private String value;
    private String freezed;
    private String currency;
    private String issuer;
    private String title;
    private int type;   // 0 active account, 1 frozen account
    private String superTitle;   // section title shown above the first row of a group

    public Balance(String value, String freezed, String currency, String issuer, String title) {
        this.value = value;
        this.freezed = freezed;
        this.currency = currency;
        this.issuer = issuer;
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getFreezed() {
        return freezed;
    }

    public String getCurrency() {
        return currency;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSuperTitle() {
        return superTitle;
    }

    public void setSuperTitle(String superTitle) {
        this.superTitle = superTitle;
    }

    /**
     * A copy with the same amounts and names; type and superTitle start unset.
     */
    public Balance cloneNew() {
        return new Balance(value, freezed, currency, issuer, title);
    }
}
