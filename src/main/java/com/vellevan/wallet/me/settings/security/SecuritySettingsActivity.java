/*
 * Security settings menu: each public method taking a View passes this activity to a Util.switchTo
 * method that opens the matching screen. The left title button acts as back.
 */
package com.vellevan.wallet.me.settings.security;

import android.os.Bundle;
import android.view.View;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.utils.Util;

/**
 * Security settings: a row per password, phone and e-mail screen.
 */
public class SecuritySettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_settings);
    }

    public void onChangeLoginPasswordClicked(View view) {
        Util.switchToChangeLoginPassword(this);
    }

    /**
     * Adding, changing and resetting the payment password are three separate entries, each with
     * its own Util method.
     */
    public void onAddPaymentPasswordClicked(View view) {
        Util.switchToAddPaymentPassword(this);
    }

    public void onChangePaymentPasswordClicked(View view) {
        Util.switchToChangePaymentPassword(this);
    }

    public void onForgetPaymentPasswordClicked(View view) {
        Util.switchToForgetPaymentPassword(this);
    }

    public void onEditPhoneClicked(View view) {
        Util.switchToEditPhone(this);
    }

    public void onEditEmailClicked(View view) {
        Util.switchToEditEmail(this);
    }

    public void onButtonLeftClicked(View view) {
        // Calls super.onBackPressed, so the title's left button behaves like the back handling of
        // BaseActivity or the framework.
        super.onBackPressed();
    }
}
