package com.vellevan.wallet.me.settings.security;

import android.os.Bundle;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;

/**
 * Only inflates its layout; this class handles no input or requests.
 */
public class ModifyEmailSecondActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_email_second);
    }
}
