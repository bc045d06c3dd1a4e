/*
 * Bottom-anchored payment dialog where the user enters a share count and a payment password.
 * Tapping pay runs the checks in verifiedThisString and then shows a confirmation alert.
 * Confirming hides the password panel, shows a loading panel and passes the password and count to
 * the host activity through BannerPayCallback. The host later calls successCallBack or
 * failureCallBack, which swap the result panels and post a 3000 ms Runnable on mHandler: after a
 * success the dialog is dismissed, and after a failure the password panel comes back. onDismiss
 * removes the pending Runnable so it does not run after the dialog closes.
 */
package com.vellevan.wallet.market;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.util.ToastUtils;

public class BannerPayFragment extends DialogFragment {
    /**
     * Posts the delayed panel changes after a payment result; onDismiss sets it to null.
     */
    private Handler mHandler = new Handler();
    private ImageView imageCloseThree;
    private Button mButtonPay;
    private DataStoreModel dataStoreModel;
    private EditText mEt_pay_pwd;
    private LinearLayout linPass;
    private TextView mForgotTV;
    private FragmentActivity self = getActivity();
    private RelativeLayout mRl_pay_loading;

    private RelativeLayout mRl_pay_loading_success;
    private RelativeLayout mRl_pay_loading_failure;

    private TextView mTv_pay_failure_reason;
    private EditText mEt_evg_amount;
    private RelativeLayout mRl_pwdView;
    /**
     * Holds only the most recently posted delayed task, which is the one onDismiss removes.
     */
    private Runnable mRunnable;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the fragment with an empty arguments bundle; nothing is read back from it.
     */
    public static BannerPayFragment newInstance() {

        Bundle args = new Bundle();

        BannerPayFragment fragment = new BannerPayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        // The no-title feature has to be requested before setContentView, as Dialog requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_banner_pay);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The dialog takes four sevenths of the display height, multiplying before dividing to
        // keep integer precision: 1920 px gives 7680 / 7 = 1097.
        lp.height = getActivity().getWindowManager().getDefaultDisplay().getHeight() * 4 / 7;
        window.setAttributes(lp);
        // Fetched before initView so the pay button's checks can use it.
        dataStoreModel = DataStoreModel.getInstance(getActivity());
        initView(dialog);
        return dialog;
    }

    private void initView(Dialog dialog) {
        // Views are looked up on the dialog because the layout is set on it directly rather than
        // through a fragment view.
        mEt_evg_amount = (EditText) dialog.findViewById(R.id.et_evg_amount);
        mEt_pay_pwd = (EditText) dialog.findViewById(R.id.et_pay_pwd);
        mButtonPay = (Button) dialog.findViewById(R.id.buttonPay);
        linPass = (LinearLayout) dialog.findViewById(R.id.lin_pass);
        mForgotTV = (TextView) dialog.findViewById(R.id.tv_forgot_pwd);
        imageCloseThree = (ImageView) dialog.findViewById(R.id.close_three);
        mTv_pay_failure_reason = (TextView) dialog.findViewById(R.id.tv_pay_failure_reason);
        mRl_pay_loading = (RelativeLayout) dialog.findViewById(R.id.rl_pay_loading);
        mRl_pwdView = (RelativeLayout) dialog.findViewById(R.id.rl_pwdView);
        mRl_pay_loading_success = (RelativeLayout) dialog.findViewById(R.id.rl_pay_loading_success);
        mRl_pay_loading_failure = (RelativeLayout) dialog.findViewById(R.id.rl_pay_loading_failure);
        imageCloseThree.setOnClickListener(listener);
        linPass.setOnClickListener(listener);
        mForgotTV.setOnClickListener(listener);
        mButtonPay.setOnClickListener(listener);
    }
    /**
     * One listener serves the four clickable views and dispatches on the view id; any other id is
     * ignored.
     */
    android.view.View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lin_pass:
                    hideKeyboard(view);
                    break;
                case R.id.close_three:
                    getDialog().dismiss();
                    break;
                case R.id.tv_forgot_pwd:
                    Util.switchToAddPaymentPassword(getActivity());
                    break;
                case R.id.buttonPay:
                    // The confirmation appears only when every check in verifiedThisString passes.
                    if (verifiedThisString()) {
                        showPrivateKeyReminder();

                    }
                    break;
                default:
                    break;

            }
        }
    };
   /**
    * The host activity calls this with the server result; it hides the loading panel, shows
    * success, and closes the whole dialog 3000 ms later.
    */
   public void successCallBack(String messg) {
        mRl_pay_loading.setVisibility(View.GONE);
        mRl_pay_loading_success.setVisibility(View.VISIBLE);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mRl_pay_loading_success.setVisibility(View.GONE);
                getDialog().dismiss();
            }
        };
        mHandler.postDelayed(mRunnable, 3000);
    }

    /**
     * Hides the loading panel and shows the given reason.
     */
    public void failureCallBack(String messg) {
        mRl_pay_loading.setVisibility(View.GONE);
        showErrormesg(messg);
    }

    /**
     * The reason stays visible for 3000 ms, then the password panel returns so the user can retry
     * without reopening the dialog.
     */
    private void showErrormesg(String mesg) {
        mTv_pay_failure_reason.setText(mesg);
        mRl_pay_loading_failure.setVisibility(View.VISIBLE);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mRl_pay_loading_failure.setVisibility(View.GONE);
                mRl_pwdView.setVisibility(View.VISIBLE);
            }
        };
        mHandler.postDelayed(mRunnable, 3000);
    }

    /**
     * Builds an alert with a cancel button and a button that opens real-name verification through
     * Util.
     */
    private void gotoRealNameActivity() {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("账户未激活").setIcon(android.R.drawable.ic_dialog_alert).setNegativeButton("取消",null);
        builder.setMessage("请先实名认证，激活账户");
        builder.setPositiveButton("实名认证", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Util.switchToRealNameVerify(getActivity());
            }
        });
        builder.show();
    }

    /**
     * The checks run in order and stop at the first failure: account verified (otherwise the
     * real-name alert), payment password set (otherwise the setup screen), share count filled,
     * password filled, and count at most 500. The count is parsed as a double, so "500" passes
     * while "501" or "500.5" shows a toast.
     */
    private boolean verifiedThisString() {
        boolean Verified = false;
        boolean isVerified = dataStoreModel.isVerified();
        if (!isVerified) {
            gotoRealNameActivity();
        } else if (!dataStoreModel.isPaymentPasswordSet()) {
                    Util.switchToAddPaymentPassword(getActivity());
                } else {
                    String amount = mEt_evg_amount.getText().toString();
                    String pwd = mEt_pay_pwd.getText().toString();
                    if (TextUtils.isEmpty(amount)) {
                        ToastUtils.showToast(getActivity(), "请输入购买份数");
                    } else if (TextUtils.isEmpty(pwd)) {
                        ToastUtils.showToast(getActivity(), "请输入支付密码");
                    } else if (Double.parseDouble(amount) > 500) {
                        ToastUtils.showToast(getActivity(), "最多购买500份");
                    } else {
                        Verified = true;
                    }
                }
        return Verified;
    }

    private void showPrivateKeyReminder() {
        String amount= mEt_evg_amount.getText().toString();
        Resources res = getResources();
        String title = res.getString(R.string.hint1);
        // The total is built by appending four zeros as text, matching what the host activity
        // sends: "3" shows "30000SWT".
        String msg = "购买份数" + amount + "份,\n总价值" + amount + "0000SWT";
        String actNow = res.getString(R.string.ok);
        String later = res.getString(R.string.cancel);
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(title);
        alertBuilder.setMessage(msg);
        alertBuilder.setPositiveButton(actNow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // linPass only supplies a view whose window token lets the keyboard be hidden.
                hideKeyboard(linPass);
                mRl_pwdView.setVisibility(View.GONE);
                mRl_pay_loading.setVisibility(View.VISIBLE);
                // The fields are read again on confirmation and passed on unchanged.
                String amount = mEt_evg_amount.getText().toString();
                String pwd = mEt_pay_pwd.getText().toString();
                 // The host activity must implement BannerPayCallback or this cast fails;
                 // ADDetailActivity implements it.
                 BannerPayCallback bannerPayCallback=(BannerPayCallback) getActivity();
                 bannerPayCallback.paySuccess(pwd,amount);
            }
        });

        // The negative button has no action of its own, so the alert just closes.
        alertBuilder.setNegativeButton(later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Removes the pending panel change so it cannot touch the dialog after dismissal, then
        // drops the handler.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        super.onDismiss(dialog);
    }
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method manager reports it is active, using the
        // view's application window token.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

}
