/*
 * Shows one wallet transaction passed in as a Serializable "item" extra, splitting its fields into
 * two label/value lists shown in two RecyclerViews. onCreate binds the views, then initData
 * switches on the record's type string, fills the header views and appends Introduce rows to the
 * two lists; only after that are the lists handed to adapters. Payment records ("sent",
 * "received") use the first header section with peer and amount, while offer and "failed" records
 * use the second, whose rows come from the record's effects. Tapping the counterparty opens a
 * contact, either the one on the record or one fetched through DataStoreModel.searchContact.
 */
package com.vellevan.wallet.me.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.me.transaction.TransactionsDetailAdapter.Introduce;
import com.vellevan.wallet.model.Contact;
import com.vellevan.wallet.model.transaction.Effect;
import com.vellevan.wallet.model.transaction.Failed;
import com.vellevan.wallet.model.transaction.Offercancel;
import com.vellevan.wallet.model.transaction.Offereffect;
import com.vellevan.wallet.model.transaction.Offernew;
import com.vellevan.wallet.model.transaction.Sent;
import com.vellevan.wallet.model.transaction.Transactions;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.pay.ContactDetailActivity;
import com.vellevan.wallet.utils.DateUtil;
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds its rows once per creation: initData is only called from onCreate, so nothing here
 * rebuilds the lists for another transaction.
 */
public class TransactionsDetailActivity extends BaseActivity {

    private TextView mCounter_party;
    private TextView mAmount;
    private TextView mResult;
    private LinearLayout mLl_section_one;
    private LinearLayout mLl_section_two;
    private TextView mTv_order_status;
    private TextView mTv_order_status_amount;

    private RecyclerView rv_list;
    private TransactionsDetailAdapter mTransactionsDetailAdapter;
    private RecyclerView rv_list_two;
    private TransactionsDetailAdapter mTransactionsDetailAdapterTwo;
    /**
     * Set by initData only for "sent" and "received" records that carry a contact, after
     * setDisplayName has been called on it.
     */
    private Contact mContact;
    private DataStoreModel mDataStoreModel;

    private final String TAG = "TransactionsDetail";
    /**
     * Kept so the anonymous RestCallback can reach the activity, since inside that callback "this"
     * means the callback object.
     */
    private TransactionsDetailActivity self = this;
    private Transactions mTransactions;
    private ImageView mAvatar;
    /**
     * Rows for rv_list: time, hash and type, in that order, for every handled record type.
     */
    private List<TransactionsDetailAdapter.Introduce> mAllIntroduce;
    /**
     * Rows for rv_list_two: amount, peer and note for payments, or one progress row per recognised
     * effect for offer and failed records.
     */
    private List<TransactionsDetailAdapter.Introduce> mAllIntroduceTwo;
    /**
     * Full counterparty of a payment record; the initializer sets it to an empty string, so
     * onGotoContactDetailClick's isEmpty check sees a non-null value for every other type.
     */
    private String counterparty;
    private DataStoreModel dataStoreModel;

    {
        // Both lists start empty and are only ever appended to, so a null record or an
        // unrecognised type leaves both RecyclerViews with no rows.
        mAllIntroduce = new ArrayList<>();
        mAllIntroduceTwo = new ArrayList<>();
        counterparty = "";
    }

    /**
     * Order matters: initView must run before initData, which writes into the views it finds, and
     * initData must run before refreshRecyclerView, because the adapters are built over the lists
     * as they stand at that moment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transactions_detail);
        dataStoreModel = DataStoreModel.getInstance(this);
        Intent intent = getIntent();
        // A missing "item" entry gives null here, and initData then fills nothing; otherwise the
        // object must be the Transactions subclass that initData casts to for its type string.
        mTransactions = (Transactions) intent.getExtras().getSerializable("item");
        initView();

        initData();
        refreshRecyclerView();
    }

    private void initData() {
        if (mTransactions != null) {
            String type = mTransactions.getType();
            // The type string picks both the section that is visible and the concrete subclass to
            // cast to; a type with no case keeps the layout's default visibility and leaves the
            // lists empty.
            switch (type) {
                case "sent": {
                    mLl_section_one.setVisibility(View.VISIBLE);
                    mLl_section_two.setVisibility(View.GONE);
                    Sent mQueryTr = (Sent) mTransactions;
                    long date = mQueryTr.getDate();

                    String time = getString(R.string.time);

                    //time
                    final String format = DateUtil.formatDate(DateUtil.FORMAT, date);
                    Introduce iTime = new Introduce(time, format);
                    //hash
                    String hash = getString(R.string.hash);
                    Introduce iHash = new Introduce(hash, mQueryTr.getHash());
                    //type
                    String typeLabel = getString(R.string.type_en);
                    Introduce iType = new Introduce(typeLabel, mQueryTr.getType());
                    //money
                    String amountLabel = getString(R.string.amount_en);
                    // The list row joins value and currency with no space; for example, value 12.5
                    // and currency USD give "12.5USD", while the header below shows "-12.5 USD".
                    String amountText = mQueryTr.getAmount().getValue() + mQueryTr.getAmount().getCurrency();
                    Introduce iMoney = new Introduce(amountLabel, amountText);
                    //peer
                    String peerLabel = getString(R.string.peer);
                    String peerText = mQueryTr.getCounterparty();
                    Introduce iPeer = new Introduce(peerLabel, peerText);
                    //note
                    String noteLabel = getString(R.string.note);
                    // The note row always shows eight spaces as its value; nothing from the record
                    // fills it.
                    String noteText = "        ";
                    Introduce iNote = new Introduce(noteLabel, noteText);
                    mAllIntroduce.add(iTime);
                    mAllIntroduce.add(iHash);
                    mAllIntroduce.add(iType);
                    mAllIntroduceTwo.add(iMoney);
                    mAllIntroduceTwo.add(iPeer);
                    mAllIntroduceTwo.add(iNote);

                    //头部信息展示处理
                    String cp = mQueryTr.getCounterparty().substring(0, 10) + "...";
                    counterparty = mQueryTr.getCounterparty();
                    if (mQueryTr.getContact() != null) {
                        mContact = mQueryTr.getContact();
                        mContact.setDisplayName();
                        cp = mQueryTr.getContact().getDisplayName();
                    }
                    // A minus sign marks money leaving the wallet; the "received" branch builds
                    // the same string with a plus sign.
                    String amo = "-" + mQueryTr.getAmount().getValue() + " " + mQueryTr.getAmount().getCurrency();
                    mCounter_party.setText(cp);
                    mAmount.setText(amo);
                    // Payments always show the tr_success result text; no status field of the
                    // record is read.
                    mResult.setText(R.string.tr_success);
                    break;
                }
                case "received": {
                    // Received records are cast to Sent as well, so this type must arrive as a
                    // Sent instance or the cast throws ClassCastException. Apart from the sign,
                    // the branch matches "sent".
                    Sent mQueryTr = (Sent) mTransactions;
                    mLl_section_one.setVisibility(View.VISIBLE);
                    mLl_section_two.setVisibility(View.GONE);
                    long date = mQueryTr.getDate();

                    String time = getString(R.string.time);

                    //time
                    final String format = DateUtil.formatDate(DateUtil.FORMAT, date);

                    Introduce iTime = new Introduce(time, format);
                    //hash
                    String hash = getString(R.string.hash);
                    Introduce iHash = new Introduce(hash, mQueryTr.getHash());
                    //type
                    String typeLabel = getString(R.string.type_en);
                    Introduce iType = new Introduce(typeLabel, mQueryTr.getType());
                    //money
                    String amountLabel = getString(R.string.amount_en);
                    String amountText = mQueryTr.getAmount().getValue() + mQueryTr.getAmount().getCurrency();
                    Introduce iMoney = new Introduce(amountLabel, amountText);
                    //peer
                    String peerLabel = getString(R.string.peer);
                    String peerText = mQueryTr.getCounterparty();
                    Introduce iPeer = new Introduce(peerLabel, peerText);
                    //note
                    String noteLabel = getString(R.string.note);
                    String noteText = "        ";
                    Introduce iNote = new Introduce(noteLabel, noteText);
                    mAllIntroduce.add(iTime);
                    mAllIntroduce.add(iHash);
                    mAllIntroduce.add(iType);
                    mAllIntroduceTwo.add(iMoney);
                    mAllIntroduceTwo.add(iPeer);
                    mAllIntroduceTwo.add(iNote);

                    //头部信息展示处理
                    String cp = mQueryTr.getCounterparty().substring(0, 10) + "...";
                    counterparty = mQueryTr.getCounterparty();
                    if (mQueryTr.getContact() != null) {
                        mContact = mQueryTr.getContact();
                        mContact.setDisplayName();
                        cp = mQueryTr.getContact().getDisplayName();
                    }
                    String amo = "+" + mQueryTr.getAmount().getValue() + " " + mQueryTr.getAmount().getCurrency();
                    mCounter_party.setText(cp);
                    mAmount.setText(amo);
                    mResult.setText(R.string.tr_success);
                    break;
                }
                // Offer records switch to the second section. The upper list still gets time, hash
                // and type, the lower list gets progress rows from every effect, and the header
                // text comes from the first effect only.
                case "offernew": {
                    mLl_section_one.setVisibility(View.GONE);
                    mLl_section_two.setVisibility(View.VISIBLE);
                    Offernew mQueryTr = (Offernew) mTransactions;
                    long date = mQueryTr.getDate();
                    //time
                    final String format = DateUtil.formatDate(DateUtil.FORMAT, date);
                    Introduce iTime = new Introduce(getString(R.string.time), format);
                    //hash
                    Introduce iHash = new Introduce(getString(R.string.hash), mQueryTr.getHash());
                    //type
                    Introduce iType = new Introduce(getString(R.string.type_en), mQueryTr.getType());
                    String amounts = "";
                    String des = "";
                    mAllIntroduce.add(iTime);
                    mAllIntroduce.add(iHash);
                    mAllIntroduce.add(iType);

                    //with two data
                    handleEffects(mQueryTr.getEffects());
                    // handleEffects is the only source of rows for the lower list in offer
                    // records. The header helper then reads the same effects list on its own.
                    TransactionViewHolder.Name name = handleHeaderEffects(mQueryTr.getEffects());

                    // Fields the header helper never set come back null or empty, and
                    // TextUtils.isEmpty covers both, so the status views then show the empty
                    // defaults.
                    if (!TextUtils.isEmpty(name.getAmount())) {
                        amounts = name.getAmount();
                    }
                    if (!TextUtils.isEmpty(name.getAmountDes())) {
                        des = name.getAmountDes();
                    }

                    mTv_order_status.setText(amounts);
                    mTv_order_status_amount.setText(des);
                    break;
                }
                // Same steps as "offernew" with an Offercancel cast; the header text again depends
                // on the first effect's name and type.
                case "offercancel": {
                    mLl_section_one.setVisibility(View.GONE);
                    mLl_section_two.setVisibility(View.VISIBLE);
                    Offercancel mQueryTr = (Offercancel) mTransactions;
                    long date = mQueryTr.getDate();
                    //time
                    final String format = DateUtil.formatDate(DateUtil.FORMAT, date);
                    Introduce iTime = new Introduce(getString(R.string.time), format);
                    //hash
                    Introduce iHash = new Introduce(getString(R.string.hash), mQueryTr.getHash());
                    //type
                    Introduce iType = new Introduce(getString(R.string.type_en), mQueryTr.getType());
                    String amounts = "";
                    String des = "";
                    mAllIntroduce.add(iTime);
                    mAllIntroduce.add(iHash);
                    mAllIntroduce.add(iType);

                    //with two data
                    handleEffects(mQueryTr.getEffects());
                    TransactionViewHolder.Name name = handleHeaderEffects(mQueryTr.getEffects());

                    if (!TextUtils.isEmpty(name.getAmount())) {
                        amounts = name.getAmount();
                    }
                    if (!TextUtils.isEmpty(name.getAmountDes())) {
                        des = name.getAmountDes();
                    }

                    mTv_order_status.setText(amounts);
                    mTv_order_status_amount.setText(des);
                    break;
                }
                // Same steps as "offernew" with an Offereffect cast.
                case "offereffect": {
                    mLl_section_one.setVisibility(View.GONE);
                    mLl_section_two.setVisibility(View.VISIBLE);
                    Offereffect mQueryTr = (Offereffect) mTransactions;
                    long date = mQueryTr.getDate();
                    //time
                    final String format = DateUtil.formatDate(DateUtil.FORMAT, date);
                    Introduce iTime = new Introduce(getString(R.string.time), format);
                    //hash
                    Introduce iHash = new Introduce(getString(R.string.hash), mQueryTr.getHash());
                    //type
                    Introduce iType = new Introduce(getString(R.string.type_en), mQueryTr.getType());
                    String amounts = "";
                    String des = "";
                    mAllIntroduce.add(iTime);
                    mAllIntroduce.add(iHash);
                    mAllIntroduce.add(iType);

                    //with two data
                    handleEffects(mQueryTr.getEffects());
                    TransactionViewHolder.Name name = handleHeaderEffects(mQueryTr.getEffects());

                    if (!TextUtils.isEmpty(name.getAmount())) {
                        amounts = name.getAmount();
                    }
                    if (!TextUtils.isEmpty(name.getAmountDes())) {
                        des = name.getAmountDes();
                    }

                    mTv_order_status.setText(amounts);
                    mTv_order_status_amount.setText(des);
                    break;
                }
                // Failed records get progress rows from their effects, but their header is not
                // built from them: the status line is the fixed tr_failed text, with the record's
                // result string under it.
                case "failed": {
                    mLl_section_one.setVisibility(View.GONE);
                    mLl_section_two.setVisibility(View.VISIBLE);
                    Failed mQueryTr = (Failed) mTransactions;
                    long date = mQueryTr.getDate();
                    //time
                    final String format = DateUtil.formatDate(DateUtil.FORMAT, date);
                    Introduce iTime = new Introduce(getString(R.string.time), format);
                    //hash
                    Introduce iHash = new Introduce(getString(R.string.hash), mQueryTr.getHash());
                    //type
                    Introduce iType = new Introduce(getString(R.string.type_en), mQueryTr.getType());
                    mAllIntroduce.add(iTime);
                    mAllIntroduce.add(iHash);
                    mAllIntroduce.add(iType);

                    //with two data
                    handleEffects(mQueryTr.getEffects());
                    mTv_order_status.setText(R.string.tr_failed);
                    mTv_order_status_amount.setText(mQueryTr.getResult());
                    break;
                }
            }
        }
    }

    /**
     * 获取头部信息展示（只取第一条 effect）
     */
    private TransactionViewHolder.Name handleHeaderEffects(ArrayList<Effect> effects) {
        // Starts with no fields set; an empty effects list or an unrecognised effect name returns
        // it unchanged, and initData then shows empty header text.
        TransactionViewHolder.Name name = new TransactionViewHolder.Name();
        Iterator<Effect> iterator = effects.iterator();
        if (iterator.hasNext()) {
            Effect e = iterator.next();
            // Each case puts a short status into amount and a sentence into amountDes, built as
            // label, value plus currency, price label, price plus currency, total label, value
            // plus currency.
            switch (e.getEffect()) {
                case "offer_created": {
                    switch (e.getType()) {
                        case "buy": {
                            name.setAmount(getString(R.string.bought_oked));
                            // For a "buy" offer with pays 100 USD, price 0.9 and gets 90 EUR, this
                            // gives boughted + "100USD" + price_en + "0.9EUR" + total_en +
                            // "90EUR"; the price is tagged with the gets currency.
                            String des = getString(R.string.boughted)
                                    + e.getPays().getValue() + e.getPays().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getGets().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getGets().getValue() + e.getGets().getCurrency();
                            name.setAmountDes(des);
                            break;
                        }
                        case "sell": {
                            name.setAmount(getString(R.string.sold_oked));
                            // For "sell" the sides swap: the gets amount comes first, the price
                            // takes the pays currency, and the total is the pays value.
                            String des = getString(R.string.sold_ened)
                                    + e.getGets().getValue() + e.getGets().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getPays().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getPays().getValue() + e.getPays().getCurrency();
                            name.setAmountDes(des);
                            break;
                        }
                        // Only amount is cleared here; amountDes stays unset, which initData's
                        // isEmpty check turns into an empty string.
                        default:
                            name.setAmount("");
                    }
                    break;
                }
                // This case and the two after it build identical text from got and paid. "bought"
                // leads with got and prices in the paid currency; "sold" leads with paid and
                // prices in the got currency.
                case "offer_partially_funded": {
                    switch (e.getType()) {
                        case "bought": {
                            name.setAmount(getString(R.string.bought_ok));
                            String des = getString(R.string.bought)
                                    + e.getGot().getValue() + e.getGot().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getPaid().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getPaid().getValue() + e.getPaid().getCurrency();
                            name.setAmountDes(des);
                            break;
                        }
                        case "sold": {
                            name.setAmount(getString(R.string.sold_ok));
                            String des = getString(R.string.sold_en)
                                    + e.getPaid().getValue() + e.getPaid().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getGot().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getGot().getValue() + e.getGot().getCurrency();
                            name.setAmountDes(des);
                            break;
                        }
                        default:
                            name.setAmount("");
                    }
                    break;
                }
                // Same text as offer_partially_funded; only the effect name differs.
                case "offer_bought": {
                    switch (e.getType()) {
                        case "bought": {
                            name.setAmount(getString(R.string.bought_ok));
                            String des = getString(R.string.bought)
                                    + e.getGot().getValue() + e.getGot().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getPaid().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getPaid().getValue()
                                    + e.getPaid().getCurrency();
                            name.setAmountDes(des);
                            break;
                        }
                        case "sold": {
                            name.setAmount(getString(R.string.sold_ok));
                            String des = getString(R.string.sold_en)
                                    + e.getPaid().getValue() + e.getPaid().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getGot().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getGot().getValue() + e.getGot().getCurrency();
                            name.setAmountDes(des);
                            break;
                        }
                        default:
                            name.setAmount("");
                    }
                    break;
                }
                // Same text as offer_partially_funded; only the effect name differs.
                case "offer_funded": {
                    switch (e.getType()) {
                        case "bought": {
                            name.setAmount(getString(R.string.bought_ok));
                            String des = getString(R.string.bought)
                                    + e.getGot().getValue() + e.getGot().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getPaid().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getPaid().getValue() + e.getPaid().getCurrency();
                            name.setAmountDes(des);
                            break;
                        }
                        case "sold": {
                            name.setAmount(getString(R.string.sold_ok));
                            String des = getString(R.string.sold_en)
                                    + e.getPaid().getValue() + e.getPaid().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getGot().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getGot().getValue() + e.getGot().getCurrency();
                            name.setAmountDes(des);
                            break;
                        }
                        default:
                            name.setAmount("");
                    }
                    break;
                }
                // Cancelled offers carry no amounts, so the description is the canceled_order text
                // plus a shortened hash.
                case "offer_cancelled": {
                    String shortHash = "";
                    if (e.getHash() != null) {
                        // Only hashes longer than ten characters are shown, cut to their first ten
                        // plus "...". A null hash, or one of ten characters or fewer, adds
                        // nothing; a 64-character hash shows as 13 characters.
                        if (e.getHash().length() > 10) {
                            shortHash = e.getHash().substring(0, 10) + "...";
                        }
                    }
                    name.setAmount(getString(R.string.order_cancel));
                    name.setAmountDes(getString(R.string.canceled_order) + shortHash);
                    break;
                }
            }
        }
        return name;
    }


    /**
     * 把每条 effect 作为进度条目加入第二个列表
     */
    private void handleEffects(ArrayList<Effect> effects) {
        // 未识别的 type 会沿用上一条的内容
        String content = "";
        // Rows are appended in the effects' order, after any rows already in mAllIntroduceTwo, and
        // each one is labelled with the progress string.
        for (Effect e : effects) {
            // An effect name with no case adds no row at all, while a known name whose type
            // matches no inner case still adds one.
            switch (e.getEffect()) {
                case "offer_created": {
                    switch (e.getType()) {
                        case "buy": {
                            // The text matches handleHeaderEffects for the same effect and type,
                            // so the first progress row repeats the header description whenever
                            // the header helper recognised that effect.
                            content = getString(R.string.boughted) + e.getPays().getValue() + e.getPays().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getGets().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getGets().getValue() + e.getGets().getCurrency();
                            break;
                        }
                        case "sell": {
                            content = getString(R.string.sold_ened)
                                    + e.getGets().getValue() + e.getGets().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getPays().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getPays().getValue() + e.getPays().getCurrency();
                            break;
                        }
                    }
                    // This row is added after the inner switch whether or not an inner case
                    // matched.
                    Introduce iProgress = new Introduce(getString(R.string.progress), content);
                    mAllIntroduceTwo.add(iProgress);
                    break;
                }
                case "offer_partially_funded": {
                    switch (e.getType()) {
                        case "bought": {
                            content = getString(R.string.bought)
                                    + e.getGot().getValue() + e.getGot().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getPaid().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getPaid().getValue() + e.getPaid().getCurrency();
                            break;
                        }
                        case "sold": {
                            content = getString(R.string.sold_en)
                                    + e.getPaid().getValue() + e.getPaid().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getGot().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getGot().getValue() + e.getGot().getCurrency();
                            break;
                        }
                    }
                    Introduce iProgress = new Introduce(getString(R.string.progress), content);
                    mAllIntroduceTwo.add(iProgress);
                    break;
                }

                case "offer_bought": {
                    switch (e.getType()) {
                        case "bought": {
                            content = getString(R.string.bought)
                                    + e.getGot().getValue() + e.getGot().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getPaid().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getPaid().getValue()
                                    + e.getPaid().getCurrency();
                            break;
                        }
                        case "sold": {
                            content = getString(R.string.sold_en)
                                    + e.getPaid().getValue() + e.getPaid().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getGot().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getGot().getValue() + e.getGot().getCurrency();
                            break;
                        }
                    }
                    Introduce iProgress = new Introduce(getString(R.string.progress), content);
                    mAllIntroduceTwo.add(iProgress);
                    break;
                }
                case "offer_funded": {
                    switch (e.getType()) {
                        case "bought": {
                            content = getString(R.string.bought)
                                    + e.getGot().getValue() + e.getGot().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getPaid().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getPaid().getValue() + e.getPaid().getCurrency();
                            break;
                        }
                        case "sold": {
                            content = getString(R.string.sold_en)
                                    + e.getPaid().getValue() + e.getPaid().getCurrency()
                                    + getString(R.string.price_en)
                                    + e.getPrice() + e.getGot().getCurrency()
                                    + getString(R.string.total_en)
                                    + e.getGot().getValue() + e.getGot().getCurrency();
                            break;
                        }
                    }
                    Introduce iProgress = new Introduce(getString(R.string.progress), content);
                    mAllIntroduceTwo.add(iProgress);
                    break;
                }
                case "offer_cancelled": {
                    String shortHash = "";
                    if (e.getHash() != null) {
                        if (e.getHash().length() > 10) {
                            shortHash = e.getHash().substring(0, 10) + "...";
                        }
                    }
                    // Setting content here also changes what a later effect with an unmatched type
                    // would show.
                    content = getString(R.string.canceled_order) + shortHash;
                    Introduce iProgress = new Introduce(getString(R.string.progress), content);
                    mAllIntroduceTwo.add(iProgress);
                    break;
                }
            }
        }
    }

    /**
     * Both lists get a vertical LinearLayoutManager before any adapter is set on them.
     */
    private void initView() {
        mLl_section_one = findViewById(R.id.ll_section_one);
        mLl_section_two = findViewById(R.id.ll_section_two);
        mAvatar = findViewById(R.id.avatar);
        mCounter_party = findViewById(R.id.counter_party);
        mAmount = findViewById(R.id.amount);
        mResult = findViewById(R.id.result);

        mTv_order_status = findViewById(R.id.tv_order_status);
        mTv_order_status_amount = findViewById(R.id.tv_order_status_amount);
        rv_list = findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(this));

        rv_list_two = findViewById(R.id.rv_list_two);
        rv_list_two.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Each RecyclerView gets its own adapter instance over the list that initData filled.
     */
    private void refreshRecyclerView() {
        mTransactionsDetailAdapter = new TransactionsDetailAdapter(this, mAllIntroduce);
        rv_list.setAdapter(mTransactionsDetailAdapter);
        mTransactionsDetailAdapterTwo = new TransactionsDetailAdapter(this, mAllIntroduceTwo);
        rv_list_two.setAdapter(mTransactionsDetailAdapterTwo);
    }

    public void onButtonLeftClicked(View v) {
        super.onBackPressed();
    }

    /**
     * With a contact attached to the record, that contact opens directly. Otherwise the contact is
     * looked up by the URL-encoded counterparty. The counterparty is only filled for "sent" and
     * "received", so for offer and failed records this does nothing. The stored counterparty
     * stays as it is, so each tap encodes it once.
     */
    public void onGotoContactDetailClick(View v) {
        if (mContact != null) {
            switchToContactDetail(mContact);
        } else {
            if (!TextUtils.isEmpty(counterparty)){
                try {
                    // The reply arrives later in searchContactCallback, which opens the contact on
                    // success. UTF-8 is a charset every Java platform must support, so the catch
                    // only prints a trace.
                    dataStoreModel.searchContact(URLEncoder.encode(counterparty, "utf-8"), searchContactCallback);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the searchContact reply: the body is parsed as JSON, and its "code" decides between
     * opening the contact, showing the server's error, or a no_contact toast.
     */
    private RestCallback searchContactCallback = new RestCallback() {
        @Override
        public void success(Object data, String type, List<Cookie> cookieList) throws JSONException {
            try {
                JSONObject responseJson = new JSONObject(data.toString());
                Logger.d(responseJson);
                // A missing or non-integer "code" throws JSONException, which the catch below only
                // prints, so the tap then shows nothing.
                int code = responseJson.getInt("code");
                if (code == ResultCode.SUCCESS) {
                    JSONObject contactObject = responseJson.getJSONObject("data");
                    // The "data" object becomes a Contact through Util.convertJsonToContact and
                    // opens the same way as a contact taken from the record.
                    Contact contat = Util.convertJsonToContact(contactObject);
                    switchToContactDetail(contat);
                } else if (1014 == code){
                    Util.showRespondError(responseJson , self);
                }else {
                    ToastUtils.showToast(self, getString(R.string.no_contact));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Transport errors are logged under TAG and shown to the user unchanged.
        @Override
        public void error(String errorMsg) {
            Log.d(TAG, errorMsg);
            ToastUtils.showToast(self, errorMsg);
        }
    };

    private void switchToContactDetail(Contact contactBean) {
        // Reuses this activity's own Intent, so the extras it already holds, including the "item"
        // transaction, travel to ContactDetailActivity with the new "contact" extra. Each call
        // overwrites that extra on the same Intent.
        Intent intent = getIntent();
        intent.setClass(self, ContactDetailActivity.class);
        intent.putExtra("contact", contactBean);
        startActivity(intent);
        // Passing 0 for both animations switches screens without a transition.
        overridePendingTransition(0, 0);
    }
}
