/*
 * Shows the bundled user agreement page from the app's assets in a WebView. onCreate sets the
 * layout and loads the page, and initViews supplies the WebView that loadUrl, backClick and
 * onDestroy all use. Links open inside the same WebView, and loads that hit an SSL error are
 * cancelled. Load progress is passed to the activity's progress bar. The back key walks the
 * WebView history first and closes the activity only when no history is left.
 */
package com.vellevan.wallet.login;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.orhanobut.logger.Logger;

public class TermActivity extends BaseActivity {

    private static final String TAG = "TermActivity";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term);

        String url = "file:///android_asset/userprotocol.html";
        Logger.d(TAG,"加载的url-->"+url);
        // loadUrl dereferences webView, so initViews must already have assigned it by this point.
        loadUrl(url);
    }


    @Override
    public void initViews() {
        webView = findViewById(R.id.wb_protocol);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl(String url){
        webView.loadUrl(url);
        webView.setWebChromeClient(new MyWebClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps every navigation inside this
                // WebView instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.d(TAG, "onReceivedSslError");
                // Cancelling makes the WebView stop the load rather than go on past the
                // certificate error.
                handler.cancel();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            backClick();
            // Back is always consumed here, so the key never reaches the default handling that
            // would finish the activity at once.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void backClick() {
        if (webView.canGoBack()) {
            webView.goBack();
            String title = webView.getTitle();
            Logger.d(TAG, "go back title : " + title);
        } else {
            // With no history left, the activity finishes after a 300 ms delay posted on the
            // WebView.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView stays null if initViews never ran, so the cleanup is guarded.
        if (webView!=null){
            webView.onPause();
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
            webView.destroy();
        }

    }


    public  class MyWebClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, while Activity.setProgress expects 0 to
            // 10000, so 45 becomes 4500.
            TermActivity.this.setProgress(newProgress * 100);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Logger.d(TAG,"title:"+title);
        }
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
        }
    }


    public void onButtonLeftClicked(View view) {
        // Goes straight to the default back handling and skips the WebView history walk that
        // backClick does.
        super.onBackPressed();

    }
}
