package com.vellevan.wallet.me.wallet;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;

import org.json.JSONObject;

/**
 * Stand-in for the WeChat pay step. On a phone the WeChat app, a billing service outside this
 * app, takes the payment for the order the server created (DataStoreModel.getWechatPayParams).
 * It is not available here, so this screen only shows the order and always answers unpaid:
 * once it closes, DepositActivity.onResume shows msg_wechat_pay_failed with the reason set here.
 */
public class WechatPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_pay);

        DataStoreModel dataStoreModel = DataStoreModel.getInstance(this);
        JSONObject params = dataStoreModel.getWechatPayParams();
        String order = "";
        if (params != null) {
            order = "订单号：" + params.optString("orderNo") + "\n充值金额："
                    + params.optString("amount") + " " + params.optString("currency", "CNY") + "\n\n";
        }
        ((TextView) findViewById(R.id.wechat_pay_text)).setText(order + "此处无法使用微信支付，订单未支付。");

        // The answer is set at once, so every way out of this screen reports an unpaid order.
        dataStoreModel.setWechatPaying(true);
        dataStoreModel.setWechatPaySucceeded(false);
        dataStoreModel.setWechatPayErrorMsg("未完成微信支付");
    }

    public void onCloseClicked(View view) {
        finish();
    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }
}
