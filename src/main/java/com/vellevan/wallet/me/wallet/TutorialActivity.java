package com.vellevan.wallet.me.wallet;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;

/**
 * Shows the bundled page on how to top up by bank transfer. Started from BankTopupActivity's
 * title bar with that screen's intent.
 */
public class TutorialActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // The page comes from the app's assets, so it loads without a network connection.
        webView = findViewById(R.id.tutorial_webview);
        webView.loadUrl("file:///android_asset/bank_topup_tutorial.html");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }
}
