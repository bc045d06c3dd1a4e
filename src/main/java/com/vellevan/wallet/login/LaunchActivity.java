/*
 * Shows the splash layout for 2000 ms, then passes to login through Util.switchToLogin and
 * finishes itself. The activity is its own Runnable: onCreate posts it on a Handler created with
 * the activity, and run calls switchToLogin.
 */
package com.vellevan.wallet.login;

import android.os.Bundle;
import android.os.Handler;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;

public class LaunchActivity extends BaseActivity implements Runnable {
    private String TAG = LaunchActivity.class.getSimpleName();

    private DataStoreModel dataStoreModel;
    private LaunchActivity self = this;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch, R.color.status_bar_color);
        dataStoreModel = DataStoreModel.getInstance(this);
        //进入应用
        handler.postDelayed(this, 2000);
    }

    /**
     * finish follows the hand-over so the splash is no longer in the back stack once login is
     * shown.
     */
    private void switchToLogin() {
        Util.switchToLogin(self);
        finish();
    }

    @Override
    public void run() {
        switchToLogin();

    }

    @Override
    public void onBackPressed() {
        // Leaving the splash also drops the pending hand-over to the login screen.
        handler.removeCallbacks(this);
        finish();
    }
}
