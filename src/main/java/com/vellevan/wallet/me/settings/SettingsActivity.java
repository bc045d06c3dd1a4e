package com.vellevan.wallet.me.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellevan.wallet.R;
import com.vellevan.wallet.login.LoginActivity;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.BaseApplication;

/**
 * Settings hub: security settings, gateways, feedback, about, and logging out.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }

    public void onSecuritySettingsClicked(View view) {
        Util.switchToSecuritySettings(this);
    }

    public void onFingateSettingsClicked(View view) {
        Util.switchToFingateSettings(this);
    }

    public void onFeedBackClicked(View view) {
        startActivity(new Intent(this, FeedBackActivity.class));
    }

    public void onAboutClicked(View view) {
        Util.switchToAbout(this);
    }

    /**
     * Forgets the user and both cookie stores (old and new style calls), then opens the login
     * screen as the only screen of a new task.
     */
    public void onLogoutClicked(View view) {
        DataStoreModel.getInstance(this).logout();
        BaseApplication.getCookieManager().clearCookies();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }
}
