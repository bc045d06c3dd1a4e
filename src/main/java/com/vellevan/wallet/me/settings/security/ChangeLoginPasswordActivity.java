/*
 * Lets a signed-in user change the login password. It shows the stored phone or email, checks the
 * old password, the new one and its repeat locally, then sends the old and new values through
 * DataStoreModel.changeLoginPassword. The request callback hides the loading panel; it then either
 * toasts and finishes the activity, or shows the server or parsing error and stays. Enter on the
 * confirm field submits like the button, and a finger lift outside a focused field hides the soft
 * keyboard.
 */
package com.vellevan.wallet.me.settings.security;

import android.os.Bundle;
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
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeLoginPasswordActivity extends BaseActivity {

	/**
	 * Filled from the fields by verifiedThisString just before each submit.
	 */
	private String mOldPassword;
	private String mNewPassword;
	private String mConfirmedNewPassword;
	private String TAG = "ChangeLoginPassword";

	/**
	 * Passed as the Context from anonymous listeners and callbacks.
	 */
	private final ChangeLoginPasswordActivity self = this;
	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etConfirmedNewPassword;
	private String mCellphone;
	private String mEmail;
	private TextView mTv_cellphone;
	private TextView mTv_email;
	private RelativeLayout mRl_cellphone;
	private RelativeLayout mRl_email;
	DataStoreModel dataStoreModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_login_password);
		dataStoreModel = DataStoreModel.getInstance(self);
		init();
	}

	private void init() {
		mTv_cellphone = findViewById(R.id.tv_cellphone);
		mTv_email = findViewById(R.id.tv_email);
		etOldPassword = findViewById(R.id.old_password);
		etNewPassword = findViewById(R.id.new_password);
		etConfirmedNewPassword = findViewById(R.id.confirm_password);
		mRl_cellphone = findViewById(R.id.rl_cellphone);
		mRl_email = findViewById(R.id.rl_email);

		mCellphone = dataStoreModel.getPhone();
		mEmail = dataStoreModel.getEmail();
		// An empty or null phone shows the email row instead. The choice is display only and is
		// not stored, since this screen requests no code.
		if (TextUtils.isEmpty(dataStoreModel.getPhone())) {
			mRl_cellphone.setVisibility(View.GONE);
			mRl_email.setVisibility(View.VISIBLE);
			mTv_email.setText(mEmail);
		} else {
			mRl_cellphone.setVisibility(View.VISIBLE);
			mRl_email.setVisibility(View.GONE);
			mTv_cellphone.setText(mCellphone);
		}






		//监听软件盘确认键
		etConfirmedNewPassword.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// submit once per key press, not again on key release
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						onConfirmButtonClicked(v);
					}
					return true;
				}
				return false;
			}
		});

		etOldPassword.addTextChangedListener(new TextWatcher() {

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
		etNewPassword.addTextChangedListener(new TextWatcher() {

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
		etConfirmedNewPassword.addTextChangedListener(new TextWatcher() {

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
	 * Validation fills mOldPassword and mNewPassword, so it must run before the request; if it
	 * fails, nothing is sent.
	 */
	public void onConfirmButtonClicked(View view){
		if (verifiedThisString() ) {
			findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
			// The confirmation is only checked locally and is not sent.
			dataStoreModel.changeLoginPassword(mOldPassword,mNewPassword, callback);
		}
	}

	private boolean verifiedThisString() {
		boolean flag = false;
		mOldPassword = etOldPassword.getText().toString();
		mNewPassword = etNewPassword.getText().toString();
		mConfirmedNewPassword = etConfirmedNewPassword.getText().toString();

		// Checks stop at the first failure with a single toast. The old password only has to be
		// non-empty. The new one must be 6 to 20 characters inclusive: 5 fails, 6 and 20 pass, 21
		// fails. An empty confirmation gets past these checks and fails the equals test, which
		// shows the mismatch toast.
		if (TextUtils.isEmpty(mOldPassword)) {
			ToastUtils.showToast(self, "请输入原密码");
		}else if(TextUtils.isEmpty(mNewPassword)){
			ToastUtils.showToast(self, "请输入新密码");
		}else if (mNewPassword.length()<6) {
			ToastUtils.showToast(self, "至6位新密码");
		}else if (mNewPassword.length()>20) {
			ToastUtils.showToast(self, "密码长度超过20位");
		}else if(!mConfirmedNewPassword.equals(mNewPassword)){
			ToastUtils.showToast(self, "两次密码输入不一致！");
		}else{
			flag = true;
		}
		return flag;
	}

	/**
	 * Hands off to Util.switchToForgotPassword; nothing on this screen is cleared first.
	 */
	public void onForgetPasswordClicked(View view) {
		Util.switchToForgotPassword(self);
	}

	private RestCallback callback = new RestCallback() {
		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
			// Hidden first, so the panel clears on success, on a server error and on a JSON
			// failure alike.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			try {
				JSONObject ob = new JSONObject(obj.toString());
				Log.d(TAG, "callback " + obj.toString());
				int code = ob.getInt("code");
				// Only SUCCESS closes the activity; any other code shows Util.showRespondError and
				// leaves the form filled for another try.
				if (code == ResultCode.SUCCESS) {
					Logger.d(ob);
					ToastUtils.showToast(self, "更新成功");
					saveUserPWD();
					self.finish();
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

	private void saveUserPWD() {
	}


	public void onButtonLeftClicked(View view) {
		super.onBackPressed();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		// Reads focus before and after dispatch. If the converted touch point (rawX + left -
		// screenX) falls outside the focused EditText on a finger lift, the keyboard is hidden.
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);
		if (v instanceof EditText && getCurrentFocus() != null) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];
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
