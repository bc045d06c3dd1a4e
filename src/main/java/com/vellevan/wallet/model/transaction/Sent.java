package com.vellevan.wallet.model.transaction;

import com.vellevan.wallet.model.Contact;

/**
 * A payment sent or received.
 */
public class Sent extends Transactions {

    private Amount amount;
    private String counterparty;   // the other wallet address
    private Contact contact;   // the other user when known, else null

    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
    }

    public String getCounterparty() {
        return counterparty;
    }

    public void setCounterparty(String counterparty) {
        this.counterparty = counterparty;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}
