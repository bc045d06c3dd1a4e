/*
 * Base screen that binds views once the layout is set, pins the font scale unless a subclass opts
 * out, and shows one shared progress dialog while requests load. showLoading and dismissLoading
 * both post to the UI thread and share the lazily built mLoadingDialog, so a dismiss queued after
 * a show closes that same dialog. Request errors go to a toast or a dialog by type.
 */
package com.vellevan.wallet.main;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.vellevan.wallet.R;
import com.garvevex.lib.base.BaseLoadingView;
import com.garvevex.lib.network.RequestError;
import com.garvevex.lib.util.StringUtil;
import com.garvevex.lib.util.ToastUtils;
import com.garvevex.lib.view.DialogBuilder;

public class BaseActivity extends com.garvevex.lib.base.BaseActivity implements BaseLoadingView {
    /**
     * Built on the first showLoading and reused afterwards; null until then, which dismissLoading
     * checks.
     */
    private MaterialDialog mLoadingDialog;
    private int loadingMsg;
    @Override
    public void setContentView(View view, int titleBarColor) {
        super.setContentView(view, titleBarColor);
        // Binding runs before findViews and initViews so those inherited hooks see the bound
        // fields.
        ButterKnife.bind(this);
        findViews();
        initViews();
    }

    /**
     * Hides the status-bar holder if the current layout has one; otherwise nothing happens.
     */
    protected void transparentTitleBar() {
        View view = findViewById(R.id.title_state_bar_holder);
        if(view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public Resources getResources() {
        Resources res = null;
        // Unless a subclass returns true from isNeedSystemResConfig, a fresh default Configuration
        // is applied on every call, overriding the system font size.
        if (isNeedSystemResConfig()) {
            res = super.getResources();
        } else {
            res = super.getResources();
            Configuration config = new Configuration();
            config.setToDefaults();
            res.updateConfiguration(config, res.getDisplayMetrics());//把font_scale强制设置为1
        }
        return res;
    }

    protected boolean isNeedSystemResConfig() {
        return false;
    }

    @Override
    public void showLoading() {
        showLoading(null);
    }

    public void showLoading(final String message) {

        // Posting to the UI thread lets callers on other threads request the loading state; the
        // dialog is built there too, as a dialog needs the UI thread's looper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The content given to the builder is replaced by setContent on every show.
                if (mLoadingDialog == null) {
                    mLoadingDialog = new MaterialDialog.Builder(BaseActivity.this)
                            .content(loadingMsg())
                            .canceledOnTouchOutside(false)
                            .progress(true, 0)
                            .build();
                }
                if (mLoadingDialog.isShowing()) {
                    // An empty message falls back to loadingMsg(): with loadingMsg 0 that is
                    // please_wait_null. A dialog already showing just gets the new text.
                    mLoadingDialog.setContent(StringUtil.isEmpty(message) ? getString(loadingMsg()) : message);
                } else {
                    mLoadingDialog.setContent(StringUtil.isEmpty(message) ? getString(loadingMsg()) : message);
                    mLoadingDialog.show();
                }
            }
        });
    }

    @Override
    public void dismissLoading() {
        // Checked on the UI thread, where showLoading builds the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadingDialog != null) {
                    mLoadingDialog.dismiss();
                }
            }
        });
    }

    public int loadingMsg() {
        return loadingMsg > 0 ? loadingMsg : R.string.please_wait_null;
    }

    public void setLoadingMsg(int loadingMsg) {
        // Takes effect on the next showLoading, which sets the text each time.
        this.loadingMsg = loadingMsg;
    }

    @Override
    public void onError(RequestError error) {
        //判断是错误类型 如果是正常的错误信息 直接使用toast显示
        if(error.isNormal()) {
            ToastUtils.showToast(this, error.getMessage());
        } else {
            DialogBuilder.show(this, error.getMessage());
        }
    }
}
