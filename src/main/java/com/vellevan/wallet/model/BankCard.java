package com.vellevan.wallet.model;

/**
 * A bank card of the user (fastjson bean of getBankList) or a bank of raw/bank_cards. Posted on
 * EventBus when chosen.
 */
public class BankCard {

    private int id;
    private String type;   // bank name
    private String account;   // card number
    private String address;   // branch
    private String bankIcon;   // drawable name
    private int bankIconResId = -1;   // set by Util.setBankListIcons; -1 none

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBankIcon() {
        return bankIcon;
    }

    public void setBankIcon(String bankIcon) {
        this.bankIcon = bankIcon;
    }

    public int getBankIconResId() {
        return bankIconResId;
    }

    public void setBankIconResId(int bankIconResId) {
        this.bankIconResId = bankIconResId;
    }
}
