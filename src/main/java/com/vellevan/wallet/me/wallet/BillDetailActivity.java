/*
 * Shows one bill passed in the launching intent under the key "item": onCreate reads it, initView
 * binds the views and initData fills them. initData switches on the bill's pay type twice. The
 * first switch chooses the icon, the amount sign and the counterparty label, and the second
 * chooses which of two detail sections is visible. For pay type 0 the icon is looked up by bank
 * name in a map built from the bank_cards raw JSON resource.
 */
package com.vellevan.wallet.me.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Bill;
import com.vellevan.wallet.utils.DateUtil;
import com.vellevan.wallet.utils.Util;

import java.util.HashMap;

public class BillDetailActivity extends BaseActivity {
    private BillDetailActivity self = this;
    private Bill mBill;
    private SimpleDraweeView mAvatar;
    private TextView mCounter_party;
    private TextView mAmount;
    private TextView mResult;

    private TextView mTv_one_create_time, mTv_one_update_time;
    private TextView mTv_one_state;
    private TextView mTv_one_order;
    private TextView mTv_one_order_num; //流水号
    private TextView mTv_one_bank_num; //银行到账金额
    private TextView mTv_one_count;
    private LinearLayout mLl_section_one;

    private LinearLayout mLl_section_two;
    private TextView mTv_two_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        Intent intent = getIntent();
        // The cast needs the "item" extra to be a Bill, as the list screen's item click puts it;
        // initView has to run before initData, which writes to every view it finds.
        mBill = (Bill) intent.getExtras().getSerializable("item");
        initView();
        initData();
    }

    private void initData() {
        int type = mBill.getPayType();
        switch (type) {
            case 0: {
                // Rebuilt from the raw resource on each call; maps a bank name to a drawable name.
                HashMap<String, String> mapBank = getMapBank();
                String icon = mapBank.get(mBill.getBankName());
                // A bank missing from the map, or no drawable of that name, gives 0. The check below
                // then leaves the avatar unchanged.
                int indentify = icon == null ? 0 : getResources().getIdentifier(icon, "drawable", getPackageName());
                if (indentify != 0) {
                    // Loads the bank's drawable into the avatar through Fresco; passing the
                    // current controller as the old one lets Fresco reuse it.
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithResourceId(indentify)
                            .build();
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setOldController(mAvatar.getController())
                            .build();
                    mAvatar.setController(controller);
                }
                // Pay type 0 is the one case shown with a minus sign, and its counterparty is the
                // bank name.
                mAmount.setText("-" + mBill.getAmountStr());
                mCounter_party.setText(mBill.getBankName());
                break;
            }
            case 2: {// 微信支付支付
                // The icon resource is found by name at run time rather than through R.
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithResourceId(getResources().getIdentifier("wallet_wc_pay", "drawable", getPackageName()))
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(mAvatar.getController())
                        .build();
                mAvatar.setController(controller);
                mAmount.setText("+" + mBill.getAmountStr());
                mCounter_party.setText("微信充值");
                break;
            }
            case 3: {// 银行转账充值
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithResourceId(getResources().getIdentifier("wallet_bank_pay", "drawable", getPackageName()))
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(mAvatar.getController())
                        .build();
                mAvatar.setController(controller);

                mAmount.setText("+" + mBill.getAmountStr());
                mCounter_party.setText("银行转账充值");
                break;
            }
            // Any other pay type keeps the avatar from the layout and gets a plus sign and a fixed
            // generic label.
            default: {
                mAmount.setText("+" + mBill.getAmountStr());
                mCounter_party.setText("充值");
                break;
            }
        }

        mResult.setText(mBill.getStateStr());

        // Both timestamps go through Long.valueOf and are formatted with DateUtil.FORMAT; the list
        // row shows only the month and day of the same creation time.
        String createdAt = DateUtil.formatDate(DateUtil.FORMAT, Long.valueOf(mBill.getCreatedAt()));
        String updatedAt = DateUtil.formatDate(DateUtil.FORMAT, Long.valueOf(mBill.getUpdatedAt()));
        mTv_one_create_time.setText(createdAt);
        mTv_one_update_time.setText(updatedAt);

        mTv_one_state.setText(mBill.getStateStr());
        mTv_one_order.setText(mBill.getPayTypeStr());
        mTv_one_order_num.setText(mBill.getTx());

        // Second switch on the same type: pay type 0 shows section one with its bank amount and
        // total, and every other type shows section two with just the formatted amount.
        switch (type) {
            case 0: {
                mLl_section_one.setVisibility(View.VISIBLE);
                mLl_section_two.setVisibility(View.GONE);

                // The bank field gets the raw getAmount value, while the total gets the formatted
                // getAmountStr.
                mTv_one_bank_num.setText(mBill.getAmount());
                mTv_one_count.setText(mBill.getAmountStr());

                break;
            }
            default: {
                mLl_section_one.setVisibility(View.GONE);
                mLl_section_two.setVisibility(View.VISIBLE);

                mTv_two_count.setText(mBill.getAmountStr());
            }

        }

    }

    /**
     * Builds bank_name to bank_icon pairs from a JSON array; if two entries share a bank name, the
     * later one wins.
     */
    private HashMap<String, String> getMapBank() {
        HashMap<String, String> hs = new HashMap<>();
        String strJson = Util.readJsonResourceFile(R.raw.bank_cards, self);
        JSONArray objects = JSON.parseArray(strJson);
        for (int i = 0; i < objects.size(); i++) {
            JSONObject jsonObject = objects.getJSONObject(i);
            hs.put(jsonObject.getString("bank_name"), jsonObject.getString("bank_icon"));
        }
        return hs;
    }

    /**
     * Only looks views up; each id here must exist in the layout set in onCreate, since initData
     * writes to all of these fields.
     */
    private void initView() {
        mLl_section_one = findViewById(R.id.ll_section_one);
        mLl_section_two = findViewById(R.id.ll_section_two);

        mAvatar = findViewById(R.id.avatar);
        mCounter_party = findViewById(R.id.counter_party);

        mAmount = findViewById(R.id.amount);
        mResult = findViewById(R.id.result);

        mTv_one_create_time = findViewById(R.id.tv_one_create_time);
        mTv_one_update_time = findViewById(R.id.tv_one_update_time);

        mTv_one_state = findViewById(R.id.tv_one_state);
        mTv_one_order = findViewById(R.id.tv_one_order);
        mTv_one_order_num = findViewById(R.id.tv_one_order_num);

        mTv_one_bank_num = findViewById(R.id.tv_one_bank_num);
        mTv_one_count = findViewById(R.id.tv_one_count);

        mTv_two_count = findViewById(R.id.tv_two_count);
    }


    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }
}
