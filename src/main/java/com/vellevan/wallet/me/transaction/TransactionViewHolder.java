/*
 * Binds one transaction record to a list row with three text views: a signed amount or status
 * headline, a description line and a formatted date. setData branches on the record's type string
 * and casts the record to the matching model subclass. It then builds the headline and description
 * itself. The offer-related types pass their effect list to handleEffects, which returns a Name
 * holding an optional headline and description. A non-empty value in that Name overrides the text
 * setData built, so effect text wins over the generic offer-cancel wording.
 */
package com.vellevan.wallet.me.transaction;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.model.transaction.Effect;
import com.vellevan.wallet.model.transaction.Failed;
import com.vellevan.wallet.model.transaction.Offercancel;
import com.vellevan.wallet.model.transaction.Offereffect;
import com.vellevan.wallet.model.transaction.Offernew;
import com.vellevan.wallet.model.transaction.Sent;
import com.vellevan.wallet.model.transaction.Transactions;
import com.vellevan.wallet.utils.DateUtil;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;

public class TransactionViewHolder extends BaseViewHolder<Transactions> {

    private TextView tv_amount;
    private TextView tv_amount_des;
    private TextView tv_date;

    public TransactionViewHolder(ViewGroup parent) {
        // The super call inflates the row layout, so the view lookups below must come after it.
        super(parent, R.layout.transactions_record_element);
        tv_amount = $(R.id.tv_amount);
        tv_amount_des = $(R.id.tv_amount_des);
        tv_date = $(R.id.tv_date);
    }

    @Override
    public void setData(Transactions data) {
        // All three texts start empty, so a type not matched by the switch leaves both amount
        // views blank and only the date is shown.
        String valueToDisPlay = "";
        String amountStr = "";
        String offerTypeStr = "";
        switch (data.getType()) {
            case "sent":
                Sent sended = (Sent) data;
                // The counterparty is cut to its first ten characters plus an ellipsis. A linked
                // contact replaces that with its display name, which setDisplayName is called to
                // prepare before getDisplayName is read.
                offerTypeStr = sended.getCounterparty().substring(0, 10) + "...";
                if (sended.getContact() != null) {
                    sended.getContact().setDisplayName();
                    offerTypeStr = sended.getContact().getDisplayName();
                }
                // For a value of 12.5 in currency ABC the headline is "-12.5 ABC". The description
                // joins the paid_to text, the name, a space and "12.5ABC", with no space between
                // value and currency.
                valueToDisPlay += "-" + sended.getAmount().getValue() + " " + sended.getAmount()
                        .getCurrency();
                amountStr = getContext().getString(R.string.paid_to) + offerTypeStr + " " + sended
                        .getAmount().getValue() + sended.getAmount().getCurrency();
                break;
            case "received":
                // Received records are cast to the same Sent model as outgoing ones; only the sign
                // and the leading string resource differ.
                Sent send = (Sent) data;
                offerTypeStr = send.getCounterparty().substring(0, 10) + "...";
                if (send.getContact() != null) {
                    send.getContact().setDisplayName();
                    offerTypeStr = send.getContact().getDisplayName();
                }
                valueToDisPlay += "+" + send.getAmount().getValue() + " " + send.getAmount()
                        .getCurrency();
                amountStr = getContext().getString(R.string.received_from) + offerTypeStr + " " +
                        send
                        .getAmount().getValue() + send.getAmount().getCurrency();
                break;
            case "offernew":
                Offernew offernew = (Offernew) data;
                // New offers have no text of their own, so an empty Name from handleEffects leaves
                // both views blank.
                Name name = handleEffects(offernew.getEffects());
                // TextUtils.isEmpty treats null and "" alike, so only a non-empty effect text
                // replaces the default built here.
                valueToDisPlay = TextUtils.isEmpty(name.getAmount()) ? valueToDisPlay : name
                        .getAmount();
                amountStr = TextUtils.isEmpty(name.getAmountDes()) ? amountStr : name
                        .getAmountDes();
                break;
            case "offercancel":
                Offercancel offercancel = (Offercancel) data;
                // The fallback cancel text uses the record's own hash, cut to ten characters plus
                // an ellipsis, and is shown only when the first effect yields no text of its own.
                offerTypeStr = offercancel.getHash().substring(0, 10) + "...";
                valueToDisPlay += getContext().getString(R.string.canl_order);
                amountStr = getContext().getString(R.string.canceld_order) + " " + offerTypeStr;
                Name cancelName = handleEffects(offercancel.getEffects());
                valueToDisPlay = TextUtils.isEmpty(cancelName.getAmount()) ? valueToDisPlay : cancelName
                        .getAmount();
                amountStr = TextUtils.isEmpty(cancelName.getAmountDes()) ? amountStr : cancelName
                        .getAmountDes();
                break;
            case "offereffect":
                Offereffect offereffect = (Offereffect) data;
                Name effectName = handleEffects(offereffect.getEffects());
                valueToDisPlay = TextUtils.isEmpty(effectName.getAmount()) ? valueToDisPlay : effectName
                        .getAmount();
                amountStr = TextUtils.isEmpty(effectName.getAmountDes()) ? amountStr : effectName
                        .getAmountDes();
                break;
            case "failed":
                Failed failed = (Failed) data;
                // Failed records show a fixed failure headline and use the record's result string
                // as the description.
                valueToDisPlay += getContext().getString(R.string.transaction_failed);
                amountStr = failed.getResult();
                break;
        }

        tv_amount.setText(valueToDisPlay);
        tv_amount_des.setText(amountStr);
        // The date is set for every type, including unmatched ones.
        tv_date.setText(DateUtil.formatDateWithToday(data.getDate()));
    }

    /**
     * Result of handleEffects: amount is the headline and amountDes the description. A null or
     * empty field tells setData to keep its own text.
     */
    public static class Name {
        private String amount;
        private String amountDes;

        public Name(String amount, String amountDes) {
            this.amount = amount;
            this.amountDes = amountDes;
        }

        public Name() {
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getAmountDes() {
            return amountDes;
        }

        public void setAmountDes(String amountDes) {
            this.amountDes = amountDes;
        }
    }

    // Only the first effect is described
    private Name handleEffects(ArrayList<Effect> effects) {
        // A fresh Name with both fields null is returned when the effect list is empty or the
        // first effect's kind is not recognized.
        Name name = new Name();
        for (Effect effect : effects) {
            // Each case below, default included, returns from the method, which is why later
            // effects are never reached.
            switch (effect.getEffect()) {
                case "offer_created":
                    // The inner switch passes through only "buy" or "sell". Any other type leaves
                    // it null and falls to the else branch, which sets an empty headline and
                    // leaves amountDes null, so setData keeps its fallback description.
                    String type = null;
                    switch (effect.getType()) {
                        case "buy":
                            type = "buy";
                            break;
                        case "sell":
                            type = "sell";
                            break;
                    }
                    // For a buy, the first amount is what the offer pays and the total is what it
                    // gets. Pays 10 ABC at price 2 with gets 20 XYZ gives the bought text,
                    // "10ABC", the price text, "2XYZ", the total text and "20XYZ".
                    if ("buy".equals(type)) {
                        name.setAmount(getContext().getString(R.string.bought_oked));
                        name.setAmountDes(getContext().getString(R.string.boughted) + effect.getPays
                                ().getValue() + effect.getPays().getCurrency() + getContext()
                                .getString(R.string.price_en) +
                                effect.getPrice() + effect.getGets().getCurrency
                                () + getContext().getString(R.string
                                .total_en) + effect.getGets().getValue() + effect.getGets()
                                .getCurrency());
                    } else if ("sell".equals(type)) {
                        // A sell mirrors this: the first amount comes from gets, the price is
                        // labelled with the pays currency and the total is the pays amount.
                        name.setAmount(getContext().getString(R.string.sold_oked));
                        name.setAmountDes(getContext().getString(R.string.sold_ened) + effect.getGets
                                ().getValue() + effect.getGets().getCurrency() + getContext()
                                .getString(R.string.price_en) +
                                effect.getPrice() + effect.getPays().getCurrency
                                () + getContext().getString(R.string
                                .total_en) + effect.getPays().getValue() + effect.getPays()
                                .getCurrency());
                    } else {
                        name.setAmount("");
                    }
                    return name;
                // For a filled offer the sides use got and paid. "bought" leads with the got
                // amount and totals the paid amount; "sold" leads with paid and totals got.
                case "offer_bought":
                    String boughtType = effect.getType();
                    String boughtSide = null;
                    switch (boughtType) {
                        case "bought":
                            boughtSide = "bought";
                            break;
                        case "sold":
                            boughtSide = "sold";
                            break;
                    }
                    if ("bought".equals(boughtSide)) {
                        name.setAmount(getContext().getString(R.string.bought_ok));
                        name.setAmountDes(getContext().getString(R.string.bought) + effect.getGot()
                                .getValue() + effect
                                .getGot().getCurrency() + getContext().getString(R.string
                                .price_en) +
                                effect.getPrice() + effect.getPaid().getCurrency
                                () + getContext().getString(R.string
                                .total_en) + effect.getPaid().getValue() + effect.getPaid()
                                .getCurrency());
                    } else if ("sold".equals(boughtSide)) {
                        name.setAmount(getContext().getString(R.string.sold_ok));
                        name.setAmountDes(getContext().getString(R.string.sold_en) + effect.getPaid()
                                .getValue() + effect
                                .getPaid().getCurrency() + getContext().getString(R.string
                                .price_en) +
                                effect.getPrice() + effect.getGot().getCurrency
                                () + getContext().getString(R.string
                                .total_en) + effect.getGot().getValue() + effect.getGot()
                                .getCurrency());
                    } else {
                        name.setAmount("");
                    }
                    return name;
                // Partially funded offers build exactly the same text as offer_bought, from the
                // same strings and fields.
                case "offer_partially_funded":
                    String partialType = effect.getType();
                    String partialSide = null;
                    switch (partialType) {
                        case "bought":
                            partialSide = "bought";
                            break;
                        case "sold":
                            partialSide = "sold";
                            break;
                    }
                    if ("bought".equals(partialSide)) {
                        name.setAmount(getContext().getString(R.string.bought_ok));
                        name.setAmountDes(getContext().getString(R.string.bought) + effect.getGot().getValue() + effect
                                .getGot().getCurrency() + getContext().getString(R.string.price_en) +
                                effect.getPrice() + effect.getPaid().getCurrency() + getContext().getString(R.string
                                .total_en) + effect.getPaid().getValue() + effect.getPaid().getCurrency());
                    } else if ("sold".equals(partialSide)) {
                        name.setAmount(getContext().getString(R.string.sold_ok));
                        name.setAmountDes(getContext().getString(R.string.sold_en) + effect.getPaid().getValue() + effect
                                .getPaid().getCurrency() + getContext().getString(R.string.price_en) +
                                effect.getPrice() + effect.getGot().getCurrency() + getContext().getString(R.string
                                .total_en) + effect.getGot().getValue() + effect.getGot().getCurrency());
                    } else {
                        name.setAmount("");
                    }

                    return name;
                // Fully funded offers also repeat the offer_bought text, so any change to that
                // wording has to be made in all three cases.
                case "offer_funded":
                    String fundedType = effect.getType();
                    String fundedSide = null;
                    switch (fundedType) {
                        case "bought":
                            fundedSide = "bought";
                            break;
                        case "sold":
                            fundedSide = "sold";
                            break;
                    }
                    if ("bought".equals(fundedSide)) {
                        name.setAmount(getContext().getString(R.string.bought_ok));
                        name.setAmountDes(getContext().getString(R.string.bought) + effect.getGot().getValue() + effect
                                .getGot().getCurrency() + getContext().getString(R.string.price_en) +
                                effect.getPrice() + effect.getPaid().getCurrency() + getContext().getString(R.string
                                .total_en) + effect.getPaid().getValue() + effect.getPaid().getCurrency());
                    } else if ("sold".equals(fundedSide)) {
                        name.setAmount(getContext().getString(R.string.sold_ok));
                        name.setAmountDes(getContext().getString(R.string.sold_en) + effect.getPaid().getValue() + effect
                                .getPaid().getCurrency() + getContext().getString(R.string.price_en) +
                                effect.getPrice() + effect.getGot().getCurrency() + getContext().getString(R.string
                                .total_en) + effect.getGot().getValue() + effect.getGot().getCurrency());
                    } else {
                        name.setAmount("");
                    }
                    return name;
                case "offer_cancelled":

                    String hash = "";
                    // The hash is shown only when it is longer than ten characters, and then cut
                    // to ten plus an ellipsis. A null hash, or one of ten characters or fewer,
                    // appends nothing to the description.
                    if (effect.getHash() != null && effect.getHash().length() > 10) {
                        hash = effect.getHash().substring(0, 10) + "...";
                    }
                    name.setAmount(getContext().getString(R.string.order_cancel));
                    name.setAmountDes(getContext().getString(R.string.canceled_order) + hash);
                    return name;
                // Unrecognized effect kinds return the empty Name, so the caller keeps its
                // fallback text.
                default:
                    return name;
            }
        }
        // Reached only when the effect list is empty.
        return name;
    }

}
