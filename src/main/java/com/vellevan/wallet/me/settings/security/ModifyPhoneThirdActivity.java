/*
 * Runs the last step of changing the account's phone number: it asks for a verification code for
 * the number handed in by the previous screen, then submits that number with the typed code and
 * the password carried in the intent. A code request starts a 60-second countdown on the get-code
 * control and reports the server's answer in a dialog. After a successful change, the returned
 * login data and cookies are stored and saved, the username is written to shared preferences, and
 * the user is sent back to the account screen. Touches outside a focused text field hide the soft
 * keyboard.
 */
package com.vellevan.wallet.me.settings.security;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.me.MyAccountActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.SharedPreferencesUtil;
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPhoneThirdActivity extends BaseActivity {
	
	/**
	 * Both mCellphone and mPwd are read from the cellphone and pwd intent extras in onCreate;
	 * mCode is filled from the input box only when the confirm button runs its check.
	 */
	private String mCellphone;
	private String mPwd;
	private String mCode;

	private TextView tvGetVerificationCode;
	/** The code countdown; cancelled in onDestroy. */
	private CountDownTimer timer;
	private String TAG= "ModifyPhoneThird";
	private DataStoreModel mDataStoreModel;
	private EditText mEt_verification_code;
	private Button mRegisterBtn;
	private ModifyPhoneThirdActivity self=this;
	private RestCallback changePhoneCallback=new RestCallback(){
		@Override
		public void success(Object obj,String requestname,List<Cookie> cookieJar) throws JSONException {
			// The loading panel shown by onConfirmButtonClicked is hidden first, so it goes away
			// even when parsing the reply fails.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			JSONObject ob;
			try {
				ob=new JSONObject(obj.toString());
				int code=ob.getInt("code");
				if(code == ResultCode.SUCCESS){
					Logger.d(ob);
					JSONObject data=ob.getJSONObject("data");
					// Cookies and login data are set on the shared model before dataSerialization,
					// so the saved copy holds the new session; the username is then read from the
					// same data object, and a missing key throws into the catch below.
					mDataStoreModel.setCookieJar(cookieJar);
					mDataStoreModel.setLoginResponse(data);
					/* 持久化存储 cookies and LoginResponse */
					mDataStoreModel.dataSerialization();
					String username = data.getString("username");
					saveUserName(username);
					ToastUtils.showToast(self,"更新成功");
					// Only a success code leads back to the account screen; any other code keeps
					// the user here and shows the server's error.
					backTop();
				} else{
					Util.showRespondError(ob, self);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.showExceptionError(e, self);
			}
		}

		@Override
		public void error(String message) {
			Logger.d(message);
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			ToastUtils.showToast(self,message);
		}
	};
	
	//	获取验证码的回调函数
	private RestCallback cellphoneVerificationCallback = new RestCallback() {

		@Override
		public void success(Object obj,String requestname,List<Cookie> cookieJar) throws JSONException {
			JSONObject ob;
			try {
				ob = new JSONObject(obj.toString());
				Log.d(TAG,obj.toString());
				
				final int code =ob.getInt("code");
				final String msg =ob.getString("msg");
				if (code == ResultCode.SUCCESS) {
					// True selects the phone wording of the success dialog rather than the email
					// one.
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
	
//	手机验证码提示
	
	public void showVerificationSuccess(boolean cellphoneFlag) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (cellphoneFlag) {
			builder.setTitle(getResources().getString(
					R.string.verification_code_success_phone));
		} else {
			builder.setTitle(getResources().getString(
					R.string.verification_code_success_email));
		}
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}
	
//	验证码提示失败
	
	public void showVerificationFailed(String msg) {
		String title = getResources().getString(R.string.verification_code_failed);
		// The server's msg replaces the default failure title only when it is non-empty.
		if (!TextUtils.isEmpty(msg)) {
			title = msg;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}
	
	/**
	 * 进行序列化存储
	 */
	private void saveUserName(String username) {
		// Stored under the key username in the SharedPreferencesUtilString preferences.
		new SharedPreferencesUtil(self,"SharedPreferencesUtilString").putStringValue("username",username);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone_third);
		mDataStoreModel = DataStoreModel.getInstance(self);
		tvGetVerificationCode = findViewById(R.id.get_verification_code);
		mRegisterBtn = findViewById(R.id.buttonSubmit);
		mEt_verification_code = findViewById(R.id.et_verification_code);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Precondition: the starting intent must carry extras, with cellphone and pwd in them.
		mCellphone = extras.getString("cellphone");
		mPwd = extras.getString("pwd");
	}
	
	/**
	 * 返回按钮
	 * 
	 * @param view
	 */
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
	
	/**
	 * 获取验证码
	 * 
	 * @param view
	 */
	public void onGetVerificationCodeClicked(View view) {
		// Counts down 60000 ms in 1000 ms steps, and the label shows whole seconds, so 59999 ms
		// left reads as 59. The timer starts before the number is checked, so the control stays
		// disabled for the full minute even when no request goes out.
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				tvGetVerificationCode.setText(getString(R.string.seconds_left,
						millisUntilFinished / 1000));
				tvGetVerificationCode.setEnabled(false);
			}
			@Override
			public void onFinish() {
				tvGetVerificationCode.setText(R.string.click_to_get);
				tvGetVerificationCode.setEnabled(true);
			}
		}.start();
		if(!TextUtils.isEmpty(mCellphone)){
			// The reply is handled by cellphoneVerificationCallback, which opens a success or
			// failure dialog.
			mDataStoreModel.phoneVerification(mCellphone,"0", cellphoneVerificationCallback);
		}else{
			ToastUtils.showToast(self, "手机号错误，请重新登录尝试");
		}
	}
	/**
	 * 确认修改按钮
	 * 
	 * @param view
	 */
	public void onConfirmButtonClicked(View view) {
		// verifiedThisString also stores the typed code in mCode, so it must run before
		// changePhone reads that field.
		if(verifiedThisString()){
			findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
			mDataStoreModel.changePhone(mCellphone, mCode, mPwd, changePhoneCallback);
		}
	}
	
	private boolean verifiedThisString() {
		boolean flag=true;
		mCode = mEt_verification_code.getText().toString();
		if(TextUtils.isEmpty(mCode)){
			ToastUtils.showToast(self, "请输入验证码");
			flag= false;
		}
		return flag;
	}
	
	public void backTop(){
		// Reuses this screen's intent, so its cellphone and pwd extras travel on. CLEAR_TOP closes
		// the screens above an existing account screen instead of stacking a new one, and the zero
		// transitions switch off the animation.
		Intent intent = getIntent();
		intent.setClass(self, MyAccountActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}
	
	/**
	 * 设置点击输入框外部的时候软键盘隐藏
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent e)
	{
	    // Focus is sampled before dispatch, so the keyboard is only considered when an EditText
	    // already had focus as the touch arrived. Focus is read again afterwards because the touch
	    // may have moved it.
	    View  v = getCurrentFocus();
	    boolean ret= super.dispatchTouchEvent(e);
	    
	    if (v instanceof EditText && getCurrentFocus() != null)
	    {
	        v = getCurrentFocus();
	        int[]  scrcoords = new int[2];
	        v.getLocationOnScreen(scrcoords);
	        // Turns the raw screen point into the parent's coordinates. For example, with the
	        // field at screen x 100 and left 20, a touch at raw x 90 gives x = 90 + 20 - 100 = 10.
	        // That is left of 20, so the touch counts as outside.
	        float x = e.getRawX() + v.getLeft() - scrcoords[0];
	        float y = e.getRawY() + v.getTop() - scrcoords[1];

	        // Only the release of a touch counts, so a press that starts outside closes the
	        // keyboard only when the finger lifts.
	        if (e.getAction() == MotionEvent.ACTION_UP
	            && (x < v.getLeft() || x >= v.getRight()
	                || y < v.getTop() || y > v.getBottom()))
	        {
	            InputMethodManager imm = (InputMethodManager)
	            getSystemService(INPUT_METHOD_SERVICE);
	            imm.hideSoftInputFromWindow(getWindow()
	                                        .getCurrentFocus().getWindowToken(), 0);
	        }
	    }
	    return ret;
	}

}
