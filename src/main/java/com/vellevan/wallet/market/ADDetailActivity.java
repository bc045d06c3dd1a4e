/*
 * Shows a web page whose address comes from the launching intent's "url" extra and uses it as the
 * entry point for a payment. Any link the page tries to open that contains "index" is intercepted,
 * and a BannerPayFragment is shown instead. When the user confirms there, the fragment calls
 * paySuccess, which submits a payment through DataStoreModel. The server reply arrives in
 * createPaymentCallback, which reports success or failure to the fragment held in
 * mBannerPayFragment, so that dialog must have been opened before a result arrives.
 */
package com.vellevan.wallet.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.garvevex.lib.network.restapi.RestCallback;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class ADDetailActivity extends BaseActivity implements BannerPayCallback {
    private static final String TAG = "ADDetailActivity";
    private WebView webView;
    /**
     * The pay dialog most recently opened from the page; createPaymentCallback sends payment
     * results to it.
     */
    private BannerPayFragment mBannerPayFragment;
    private DataStoreModel dataStoreModel;
    private ADDetailActivity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ad);
        dataStoreModel = DataStoreModel.getInstance(this);
        Intent intent = getIntent();
        // The launching intent must carry extras with a "url" string, because getExtras() is
        // dereferenced directly; loadUrl uses webView, which only initViews assigns.
        String url = intent.getExtras().getString("url");
        loadUrl(url);

    }

    @Override
    public void initViews() {
        webView = findViewById(R.id.wb_tutorial);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl(String url) {
        // A wide viewport plus overview mode make the page fit the screen width; JavaScript and
        // DOM storage are enabled so scripted pages run.
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowContentAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);

        webView.loadUrl(url);
        webView.setWebChromeClient(new MyWebClient());
        webView.setWebViewClient(new WebViewClient() {
            //重写WebView的WebViewClient，拦截含有 index 的链接以弹出支付窗口
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a plain substring test, so any URL with "index" anywhere in its path or
                // query opens a new pay dialog, and that dialog replaces the previous reference.
                if (url != null && url.contains("index")) {
                    mBannerPayFragment = BannerPayFragment.newInstance();
                    mBannerPayFragment.show(getSupportFragmentManager(), "BannerPayFragment");
                    // 消耗掉这个事件。Android中返回true的即到此为止吧,事件就会不会冒泡传递了
                    return true;
                } else {
                    // Other links fall back to the default, which lets the WebView load them
                    // itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.d(TAG, "onReceivedSslError");
                // Cancelling stops loading any page whose certificate check fails.
                handler.cancel();
            }
        });
    }

    @Override
    public void paySuccess(String pwd, String amount) {
        String address = "jD86doF9mBbAfTgK62L6mpqg4YJ1Yhm5wq";
        // Appends four zeros as text, so a count of "3" becomes "30000"; the fragment's
        // confirmation shows the same figure followed by SWT.
        String newAmt = amount + "0000";
        String currency = "SWT";
        String issuer = "";
        String memo = "房子众筹抽奖";
        // The result comes back asynchronously in createPaymentCallback.
        dataStoreModel.createPayment(address, newAmt, currency, issuer, memo, pwd, createPaymentCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses the view and clears cached files, form data and history before destroy(), since
        // the WebView cannot be used once it is destroyed.
        if (webView != null) {
            webView.onPause();
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.destroy();
        }

    }

    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }

    public class MyWebClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView progress runs 0 to 100 while the activity progress bar expects 0 to 10000,
            // so 45 becomes 4500.
            setProgress(newProgress * 100);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.d(TAG, "title:" + title);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

        }
    }

    //回调
    private RestCallback createPaymentCallback = new RestCallback() {
        @Override
        public void success(Object json, String clientResourceID, List<Cookie> cookies) throws JSONException {
            try {
                // Reads "msg" before "code", so a reply missing either field lands in the catch
                // and shows the fixed failure text; code 0 is success, and any other code shows
                // the server's message.
                JSONObject ob = new JSONObject(json.toString());
                String mesg = ob.getString("msg");
                Logger.d(ob);
                int code = ob.getInt("code");
                if (code == 0) {
                    mBannerPayFragment.successCallBack(mesg);
                } else {
                    mBannerPayFragment.failureCallBack(mesg);
                }

            } catch (JSONException e) {
                mBannerPayFragment.failureCallBack("支付失败");
            }
        }

        @Override
        public void error(String message) {
            // Transport errors drop their message and show the same fixed failure text.
            mBannerPayFragment.failureCallBack("支付失败");
        }
    };
}
