/*
 * Shows the withdrawal success screen that WithdrawActivity opens. Its left button calls the
 * standard back handling to leave the screen.
 */
package com.vellevan.wallet.me.wallet;

import android.os.Bundle;
import android.view.View;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;

public class WithdrawSuccessActivity extends BaseActivity {
    private String TAG = "WithdrawSuccessActivity";
    private WithdrawSuccessActivity self = this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_success);

    }


    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }


}
