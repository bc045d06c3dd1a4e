/*
 * Shows a bottom-anchored dialog where the user types a six-digit payment password and passes it
 * to the hosting activity through PaymentCallback. The activity must then call successCallBack or
 * failureCallBack, which swap the loading panel for a result panel and post a delayed step on
 * mHandler. After success, that step closes the dialog; after failure, it brings the password grid
 * back for another try. mHandler and mRunnable hold the one pending step, and onDismiss cancels it
 * so nothing runs against a closed dialog.
 */
package com.vellevan.wallet.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.jungly.gridpasswordview.GridPasswordView;

import static android.content.ContentValues.TAG;

public class PayDetailFragment extends DialogFragment {

    private TextView mForgotTV;
    private FragmentActivity self;
    private DataStoreModel dataStoreModel;
    private TextView mTv_pay_failure_reason;
    private ImageView imageCloseThree;
    private RelativeLayout mRl_pay_loading;
    private GridPasswordView gridPasswordView;
    private LinearLayout linPass;
    private RelativeLayout mRl_pay_loading_success,mRl_pay_loading_failure, mRl_pwdView;
    /**
     * Posts the three-second result steps; onDismiss sets it to null, and each result method then
     * skips posting.
     */
    private Handler mHandler;
    /**
     * Holds only the latest posted step, which is the one onDismiss can remove.
     */
    private Runnable mRunnable;

    public PayDetailFragment(){
        self = getActivity();
        mHandler = new Handler();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The bundle is empty, so the fragment reads no arguments.
     */
    public static PayDetailFragment newInstance(){
        Bundle bundle = new Bundle();
        PayDetailFragment fragment = new PayDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(),R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_pay_detail);
        // Touches outside the dialog do not close it, so a finished entry is not lost by a stray
        // tap while its result is pending.
        dialog.setCanceledOnTouchOutside(false);
        Window window=dialog.getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        WindowManager.LayoutParams lp=window.getAttributes();
        lp.gravity= Gravity.BOTTOM;
        lp.width= ViewGroup.LayoutParams.MATCH_PARENT;
        // Integer math multiplies before dividing, so a 1920-pixel display gives 1920*3/7 = 822
        // pixels of dialog height.
        lp.height=getActivity().getWindowManager().getDefaultDisplay().getHeight()*3/7;
        window.setAttributes(lp);
        dataStoreModel = DataStoreModel.getInstance(getActivity());
        initView(dialog);
        return dialog;
    }

    /**
     * Must run after setContentView, because every lookup here searches the dialog's inflated
     * layout.
     */
    private void initView(Dialog d){
        gridPasswordView = d.findViewById(R.id.pass_view);
        linPass = d.findViewById(R.id.lin_pass);
        mForgotTV = d.findViewById(R.id.tv_forgot_pwd);
        imageCloseThree = d.findViewById(R.id.close_three);
        mTv_pay_failure_reason = d.findViewById(R.id.tv_pay_failure_reason);
        mRl_pay_loading = d.findViewById(R.id.rl_pay_loading);
        mRl_pwdView = d.findViewById(R.id.rl_pwdView);
        mRl_pay_loading_success = d.findViewById(R.id.rl_pay_loading_success);
        mRl_pay_loading_failure = d.findViewById(R.id.rl_pay_loading_failure);
        imageCloseThree.setOnClickListener(listener);
        linPass.setOnClickListener(listener);
        mForgotTV.setOnClickListener(listener);

        final String pwd = gridPasswordView.getPassWord();
        Log.d(TAG, "onKey");
        gridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                Log.d(TAG, "onTextChanged");
            }

            @Override
            public void onInputFinish(String psw) {
                // Makes a new handler on each finished entry, so result callbacks post their
                // delayed steps again even after an earlier onDismiss set mHandler to null.
                mHandler = new Handler();
                // Only a full six-digit entry is submitted; a shorter finished entry leaves the
                // grid as it is.
                if (6 == psw.length()){
                    hideKeyboard(linPass);
                    // Clearing the grid does not change psw, because the String was already passed
                    // in, so the entered digits still reach the activity below.
                    gridPasswordView.clearPassword();
                    mRl_pwdView.setVisibility(View.GONE);
                    mRl_pay_loading.setVisibility(View.VISIBLE);
                    // The cast throws ClassCastException unless the hosting activity implements
                    // PaymentCallback.
                    PaymentCallback paymentCallback = (PaymentCallback) getActivity();
                    paymentCallback.paySuccess(psw);

                }
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView attaches it to three views.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.lin_pass:
                    hideKeyboard(view);
                    break;
                case R.id.close_three:
                    // Dismissing runs onDismiss, which cancels any pending result step.
                    getDialog().dismiss();
                    break;
                case R.id.tv_forgot_pwd:
                    Log.d(TAG, "onClick: fogot");
                    Util.switchToAddPaymentPassword(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Expects the loading panel from onInputFinish to be showing. The success panel stays for 3000
     * ms and then closes the dialog. If mHandler is null, the panel is shown but nothing closes
     * the dialog.
     */
    public void successCallBack(String messg){
        mRl_pay_loading.setVisibility(View.GONE);
        mRl_pay_loading_success.setVisibility(View.VISIBLE);
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mRl_pay_loading_success.setVisibility(View.GONE);
                getDialog().dismiss();
            }
        };
        // The null check covers a call that arrives after onDismiss.
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, 3000);
        }

    }

    /**
     * Like the one-argument form, but calls dismissListener with a null dialog after dismissing,
     * or at once when the dialog was already dismissed.
     */
    public void successCallBack(String messg, final DialogInterface.OnDismissListener dismissListener){
        mRl_pay_loading.setVisibility(View.GONE);
        mRl_pay_loading_success.setVisibility(View.VISIBLE);
        // Replaces any earlier step in mRunnable, so only this one can be cancelled by onDismiss.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mRl_pay_loading_success.setVisibility(View.GONE);
                getDialog().dismiss();
                dismissListener.onDismiss(null);
            }
        };
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, 3000);
        } else {
            dismissListener.onDismiss(null);
        }

    }

    /**
     * The message is only displayed; the password panel comes back after the failure delay.
     */
    public void failureCallBack(String messg){
        mRl_pay_loading.setVisibility(View.GONE);
        showErrormesg(messg);

    }
    /**
     * Shows the reason for 3000 ms, then restores the password grid so the user can enter the code
     * again. When mHandler is null, the failure panel stays up and the grid is not restored.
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
        if (mHandler != null) {
            mHandler.postDelayed(mRunnable, 3000);
        }

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the most recently posted runnable is held in mRunnable. Removing it keeps a pending
        // delayed step from changing views or dismissing after the dialog has closed. With
        // mHandler null, a result that arrives later posts no such step.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        super.onDismiss(dialog);
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only while the input method is active, using the window token of
        // whichever view was passed in.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

}
