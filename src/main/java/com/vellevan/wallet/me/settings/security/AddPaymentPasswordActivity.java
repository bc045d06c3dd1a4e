/*
 * Collects a verification code, a new payment password entered twice and the login password,
 * checks them locally, then sends them through the shared DataStoreModel to set the payment
 * password on the server. When the screen is created it reads the stored phone and email and
 * decides once whether codes go by SMS or email. That choice, kept in cellphoneFlag, drives both
 * the visible contact row and the request made when the user asks for a code. Requesting a code
 * starts a 60-second countdown on the button and sends the reply to one of two callbacks that show
 * a dialog. Submitting, by button or by Enter on the confirm field, validates first and shows a
 * loading panel; a third callback hides it, stores the returned password and leaves the screen.
 */
package com.vellevan.wallet.me.settings.security;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.MatcherUtil;
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPaymentPasswordActivity extends BaseActivity {

	/**
	 * A snapshot of the form fields, refreshed by verifiedThisString on each submit and read
	 * afterwards by onConfirmButtonClicked.
	 */
	private String mVerificationCode;
	private String mPassword;
	private String mConfirmedPassword;
	private String mLoginPwd;
	private String TAG = "AddPaymentPassword";

	/**
	 * Passed as the Context from anonymous listeners and callbacks, where a plain this would refer
	 * to the inner object.
	 */
	private final AddPaymentPasswordActivity self = this;
	private EditText etPassword;
	private EditText etConfirmedPassword;
	private EditText etVerificationCode;
	private EditText mLogin_password;
	private String mCellphone;
	private String mEmail;
	private TextView mTv_cellphone;
	private TextView mTv_email;
	DataStoreModel dataStoreModel;
	private RelativeLayout mRl_cellphone;
	private RelativeLayout mRl_email;
	/**
	 * Set once in init: true when a stored phone exists, which makes code requests go by SMS
	 * instead of email.
	 */
	private boolean cellphoneFlag = false;
	private TextView tvGetVerificationCode;
	/** The code countdown; cancelled in onDestroy. */
	private CountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_payment_password);
		dataStoreModel = DataStoreModel.getInstance(self);
		tvGetVerificationCode = findViewById(R.id.get_verification_code);
		init();
	}

	private void init() {
		etPassword = findViewById(R.id.password);
		etConfirmedPassword = findViewById(R.id.confirm_password);
		etVerificationCode = findViewById(R.id.verification_code);
		mLogin_password = findViewById(R.id.login_password);
		mTv_cellphone = findViewById(R.id.tv_cellphone);
		mTv_email = findViewById(R.id.tv_email);
		mRl_cellphone = findViewById(R.id.rl_cellphone);
		mRl_email = findViewById(R.id.rl_email);
		 mCellphone = dataStoreModel.getPhone();
		 mEmail = dataStoreModel.getEmail();
		
		// An empty or null phone falls back to the email row; otherwise the phone row is shown
		// even if an email is stored too.
		if (TextUtils.isEmpty(dataStoreModel.getPhone())) {
			mRl_cellphone.setVisibility(View.GONE);
			mRl_email.setVisibility(View.VISIBLE);
			mTv_email.setText(mEmail);
			cellphoneFlag = false;
		} else {
			cellphoneFlag = true;
			mRl_cellphone.setVisibility(View.VISIBLE);
			mRl_email.setVisibility(View.GONE);
			mTv_cellphone.setText(mCellphone);
		}

		//监听软件盘确认键
		etConfirmedPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes every Enter event so the field never handles it; other
				// keys keep their default behaviour. Only the key press submits, not its release.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						onConfirmButtonClicked(v);
					}
					return true;
				}
				return false;
			}
		});


		etVerificationCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		etConfirmedPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * verifiedThisString must run before the request because it is what fills the fields being
	 * sent; if any check fails, nothing is sent and the loading panel stays hidden.
	 */
	public void onConfirmButtonClicked(View view){
		if (verifiedThisString() ) {
			findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
			dataStoreModel.setPaymentPassword(mVerificationCode,mPassword,mLoginPwd, callback);
		}
	}

	/**
	 * The flag only picks the dialog title; the OK listener is empty, so pressing it just
	 * dismisses the dialog.
	 */
	public void showVerificationSuccess(boolean cellphoneFlag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if(cellphoneFlag){
			builder.setTitle(getResources().getString(R.string.verification_code_success_phone));
		}else{
			builder.setTitle(getResources().getString(R.string.verification_code_success_email));
		}
		builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}


	public void showVerificationFailed(String msg) {
		// The server text is preferred; the generic string is used only when msg is null or empty.
		String failed = getResources().getString(R.string.verification_code_failed);
		if(!TextUtils.isEmpty(msg)){
			failed = msg;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(failed);
		builder.setPositiveButton(getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	private boolean verifiedThisString() {
		boolean flag = false;
		mPassword = etPassword.getText().toString();
		mVerificationCode=etVerificationCode.getText().toString();
		mConfirmedPassword = etConfirmedPassword.getText().toString();
		mLoginPwd = mLogin_password.getText().toString();

		// Checks run in this order and stop at the first failure with a single toast, so the user
		// sees one problem at a time. The confirmation is compared only after the password has
		// passed MatcherUtil.isSixNumber, and the login password is checked last.
		if (TextUtils.isEmpty(mVerificationCode)) {
			ToastUtils.showToast(self, "请输入验证码");

		}else if(TextUtils.isEmpty(mPassword)){
			ToastUtils.showToast(self, "请输入支付密码");

		}else if(!MatcherUtil.isSixNumber(mPassword)){
				ToastUtils.showToast(self, "密码只能是6位数字");

		}else if(TextUtils.isEmpty(mConfirmedPassword)){
			ToastUtils.showToast(self, "请输入确认密码");

		}else if(!mPassword.equals(mConfirmedPassword)){
			ToastUtils.showToast(self, "两次密码输入不一致！");

		}else if(TextUtils.isEmpty(mLoginPwd)){
			ToastUtils.showToast(self, "请输入登录密码");

		}else{
			flag = true;
		}
		return flag;
	}

	public void onGetVerificationCodeClicked(View view) {
		// Counts down 60000 ms in 1000 ms steps, and each tick shows the whole seconds left,
		// truncated, so 59400 ms displays 59. Disabling the button on every tick keeps it inert
		// until onFinish restores the label and enables it. The timer starts before the request is
		// sent, so it runs even if the request then fails.
		timer = new CountDownTimer(60000, 1000) {
			public void onTick(long millisUntilFinished) {
				tvGetVerificationCode.setText(getString(R.string.seconds_left, millisUntilFinished / 1000));
				tvGetVerificationCode.setEnabled(false);
			}

			public void onFinish() {
				tvGetVerificationCode.setText(R.string.click_to_get);
				tvGetVerificationCode.setEnabled(true);
			}
		}.start();

		// Sends to the real phone or email from the data store, not the display values read in
		// init, and pairs each channel with its own callback.
		if (cellphoneFlag) {
			String cellNumber = dataStoreModel.getRealPhone();
			Logger.d(cellNumber);
			dataStoreModel.phoneVerification(cellNumber,"1", cellphoneVerificationCallback);
		} else {
			String email = dataStoreModel.getRealEmail();
			Logger.d(email);
			dataStoreModel.emailVerification(email,"1", emailVerificationCallback);
		}
	}

	private RestCallback emailVerificationCallback = new RestCallback() {

		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
			try {
				// A reply that is not JSON, or lacks an int code or a string msg, throws here and
				// ends in the exception dialog instead of a verification dialog.
				JSONObject ob = new JSONObject(obj.toString());
				Log.d(TAG, obj.toString());
				// The reply's cookies are stored on the data store before the code is inspected.
				dataStoreModel.setCookieJar(cookieJar);
				int code = ob.getInt("code");
				String msg = ob.getString("msg");
				if (code == ResultCode.SUCCESS) {
					// This local false selects the email title in the success dialog; it does not
					// change the field of the same name.
					boolean cellphoneFlag = false;
					showVerificationSuccess(cellphoneFlag);
				} else {
					showVerificationFailed(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.showExceptionError(e, self);
			}
		}

		@Override
		public void error(String message) {
			Log.d(TAG, message);
			ToastUtils.showToast(AddPaymentPasswordActivity.this, message);
		}
	};

	private RestCallback cellphoneVerificationCallback = new RestCallback() {

		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
			try {
				JSONObject ob = new JSONObject(obj.toString());
				Log.d(TAG, obj.toString());
				int code = ob.getInt("code");
				String msg = ob.getString("msg");
				if (code == ResultCode.SUCCESS) {
					// This local true selects the phone title; the activity field is left
					// untouched.
					boolean cellphoneFlag = true;
					showVerificationSuccess(cellphoneFlag);
				} else {
					showVerificationFailed(msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Util.showExceptionError(e, self);
			}
		}
		@Override
		public void error(String message) {
			Log.d(TAG, message);
			ToastUtils.showToast(self, message);
		}
	};
	private RestCallback callback = new RestCallback() {
		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
			// Hidden before parsing, so the loading panel clears on every outcome, including a
			// JSON failure.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			try {
				JSONObject ob = new JSONObject(obj.toString());
				// The reply holds the payment password field, so only its code is logged.
				Log.d(TAG, "callback code " + ob.optInt("code"));
				int code = ob.getInt("code");
				if (code == ResultCode.SUCCESS) {
					// On success the reply must carry data.ppwd; if either is missing, the
					// JSONException path runs and the screen stays open.
					JSONObject data = ob.getJSONObject("data");
					Log.d(TAG, "payment password added");
					ToastUtils.showToast(self, "成功");
					// The returned value is stored, dataSerialization runs, and only then does the
					// screen close through onBackPressed.
					dataStoreModel.setUserPaymentPassword(data.getString("ppwd"));
					dataStoreModel.dataSerialization();
					self.onBackPressed();
				} else {
					Util.showRespondError(ob, self);
				}


			} catch (JSONException e) {
				e.printStackTrace();
				Util.showExceptionError(e, self);
			}
		}

		@Override
		public void error(String message) {
			Log.d(TAG, message);
			// The same cleanup as the success path, so a network error never leaves the panel
			// visible.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			ToastUtils.showToast(self, message);
		}
	};

	public void onButtonLeftClicked(View view) {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		// Focus is read before dispatch to learn whether an EditText was being edited, and read
		// again afterwards because the touch itself may move focus to another field.
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);
		if (v instanceof EditText && getCurrentFocus() != null) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the raw screen point into the focused view's parent coordinates so it can
			// be compared with getLeft and getRight. Example: a field with left 20 and right 220
			// whose screen x is 100, tapped at raw x 50, gives x = 50 + 20 - 100 = -30, which is
			// below left, so the keyboard is hidden.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];
			// Only a finger lift outside the focused field hides the keyboard; taps inside it, and
			// down or move events, leave it open.
			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight()
					|| y < w.getTop() || y > w.getBottom())) {
				InputMethodManager imm = (InputMethodManager) getSystemService(self.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(),0);
			}
		}
		return ret;
	}


}
