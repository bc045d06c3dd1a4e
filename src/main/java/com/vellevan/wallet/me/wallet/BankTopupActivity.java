/*
 * Top-up by bank transfer. onCreate builds the screen and asks the server for a deposit code,
 * which callback stores in mNum_code and shows in highlighted text. init also draws random cents
 * from 0.01 to 0.99 that are added to whatever amount the user types. The live label shows that
 * sum, and the same sum is submitted. Confirm or Enter runs topupBank, which validates that the
 * amount is at least 100 and that a deposit code exists, formats mTotal and calls
 * DataStoreModel.topupBank. depositCallback then shows one of two reminder dialogs or an error.
 */
package com.vellevan.wallet.me.wallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.OnClick;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.network.ResultCode;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行转账充值
 */
public class BankTopupActivity extends BaseActivity {

	private String TAG = "BankTopupActivity";
	private DataStoreModel dataStoreModel;
	private BankTopupActivity self = this;
	private EditText etAmount;
	private TextView mTv_code, mTv_des_red1, mTv_amount_active;
	private String amount;
	/**
	 * Random cents chosen once in init and kept for the life of the activity, so the displayed
	 * total and the submitted total use the same value.
	 */
	private double mDecimal;
	private String mTotal;
	/**
	 * Starts empty, so verifiedThisString refuses to submit until the deposit-code request has
	 * succeeded.
	 */
	private String mNum_code = "";

	private void showTopupReminder() {
		Resources res = getResources();

		String title = res.getString(R.string.save_post_bank_key);
		String msg = res.getString(R.string.save_post_bank_key_msg);
		// mTotal is set in topupBank just before the request, so the dialog shows the exact total
		// that was submitted, along with the deposit code.
		msg = String.format(msg, mTotal,mNum_code);
		String actNow = res.getString(R.string.good);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(self);
		// Not cancelable, so the dialog can only be closed with its button.
		alertBuilder.setCancelable(false);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(msg);
		alertBuilder.setPositiveButton(actNow,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});

		AlertDialog alert = alertBuilder.create();
		alert.show();
	}


	/**
	 * Shown when the top-up request returns code 1002. Its message takes no format arguments,
	 * unlike showTopupReminder.
	 */
	private void showTopupReminderAgain() {
		Resources res = getResources();

		String title = res.getString(R.string.save_post_bank_key_again);
		String msg = res.getString(R.string.save_post_bank_key_again_msg);
		String actNow = res.getString(R.string.good);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(self);
		alertBuilder.setCancelable(false);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(msg);
		alertBuilder.setPositiveButton(actNow,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});

		AlertDialog alert = alertBuilder.create();
		alert.show();
	}

	/*
	 * request the deposit code for the bank transfer
	 */
	private void requestDepositCode(){
		// The result arrives in callback, which stores the code and updates the text.
		dataStoreModel.getBankDepositCode(callback);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topup_bank);

		dataStoreModel = DataStoreModel.getInstance(this);

		init();
		requestDepositCode();
	}

	private void init() {

		etAmount = findViewById(R.id.amount);
		etAmount.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean result = false;

				// If the event is a key-down event on the "enter" button
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						// Perform action on key press
						topupBank();
					}

					result = true;
				}

				return result;
			}
		});


		mTv_des_red1 = findViewById(R.id.tv_des_red1);
		TextView tv_des_red2 = findViewById(R.id.tv_des_red2);
		TextView tv_decimal_end = findViewById(R.id.tv_decimal_end);
		mTv_amount_active = findViewById(R.id.tv_amount_active);
		mTv_code = findViewById(R.id.tv_code);

		Random r = new Random();
		// nextInt(99) returns 0 to 98, so adding 1 gives 1 to 99 and the cents are never zero.
		// Example: 7 is formatted by "00" as "07", and mDecimal becomes 0.07.
		int randomNumber = r.nextInt(99) + 1;
		DecimalFormat df = new DecimalFormat("00");
		String num = df.format(new BigDecimal(randomNumber));

		mDecimal = randomNumber / 100.0;
		DecimalFormat dfa = new DecimalFormat("0.00");
		// Before any amount is typed, the total label shows just the cents, for example "0.00"
		// plus 0.07 shown as "0.07".
		mTv_amount_active.setText(dfa.format(new BigDecimal(mDecimal)));

		etAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Recomputed on every edit, so the label always matches the current field text.
				updateEmount();
			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}

			private void updateEmount() {
				String text = etAmount.getText().toString();

				// An empty field counts as 0, so clearing the amount shows only the cents again.
				if(TextUtils.isEmpty(text)){
					text = "0";
				}
				double value = 0;
				try {
					value = Double.parseDouble(text);
				} catch (NumberFormatException e) {
					// Partial text such as a lone "." counts as 0, like an empty field.
				}
				// Example: typing "150" with cents 0.07 shows "150.07", rounded to two decimals by
				// the "0.00" pattern.
				double total = value+mDecimal;
				DecimalFormat dfa = new DecimalFormat("0.00");
				mTv_amount_active.setText(dfa.format(new BigDecimal(total)));
			}
		});


		// The same two-digit cents string is shown as a fixed tail after the amount field.
		tv_decimal_end.setText("." + num);

		String bank_topup_des_four = getResources().getString(
				R.string.bank_topup_des_four);
		String bank_topup_des_four_one = getResources().getString(
				R.string.bank_topup_des_four_one);
		String bank_topup_des_four_two = getResources().getString(
				R.string.bank_topup_des_four_two);
		// The cents are appended to the middle part, so the red span below covers that whole
		// middle part, cents included. Example: a 10-character first part and a 6-character middle
		// part colour characters 10 to 15.
		bank_topup_des_four_one = bank_topup_des_four_one + num;
		String fullText = bank_topup_des_four + bank_topup_des_four_one
				+ bank_topup_des_four_two;
		SpannableString spannableString = new SpannableString(fullText);
		spannableString.setSpan(new ForegroundColorSpan(Color
						.parseColor("#FF0000")), bank_topup_des_four.length(),
				bank_topup_des_four.length() + bank_topup_des_four_one.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_des_red2.setText(spannableString);
	}

	/*
	 * receives the deposit code and shows it
	 */
	private RestCallback callback = new RestCallback() {
		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
			try {
				JSONObject ob = new JSONObject(obj.toString());
				Log.d(TAG, obj.toString());
				int code = ob.getInt("code");

				// Any other code is reported through showRespondError and leaves mNum_code empty,
				// so submitting stays blocked.
				if (code == ResultCode.SUCCESS) {
					// The deposit code is stored before showNumCode, which reads mNum_code to
					// build the text.
					mNum_code = ob.getString("data");
					showNumCode();

				} else {
					Util.showRespondError(ob, self);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Util.showExceptionError(e, self);
			}
		}
		// On a network error only a toast is shown; mNum_code stays empty and confirm shows the
		// empty-code message.
		@Override
		public void error(String message) {
			Log.d(TAG, message);
			ToastUtils.showToast(self, message);
		}
	};
	/*
	 * setting different color for portion of the text
	 */
	private void showNumCode(){


		String bank_topup_des_two = getResources().getString(
				R.string.bank_topup_des_two);
		String bank_topup_des_two_one = getResources().getString(
				R.string.bank_topup_des_two_one);

		String fullText = bank_topup_des_two + mNum_code
				+ bank_topup_des_two_one;

		SpannableString spannableString = new SpannableString(fullText);

		// The span starts where the prefix ends and is exactly as long as the deposit code, so
		// only the code is red.
		spannableString.setSpan(new ForegroundColorSpan(Color
						.parseColor("#FF0000")), bank_topup_des_two.length(),
				bank_topup_des_two.length() + mNum_code.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mTv_des_red1.setText(spannableString);
		// The code is also shown on its own in a separate label.
		mTv_code.setText(mNum_code);
	}

	public void onConfirmButtonClicked(View view) {
		topupBank();
	}

	/**
	 * Checks run in order and the first failure shows a toast. Example: "99.5" gives the
	 * minimum-amount message, while "100" passes once a deposit code is present. Text that fails
	 * to parse stays 0 and hits the minimum check too.
	 */
	private boolean verifiedThisString() {
		boolean result = false;

		amount = etAmount.getText().toString();
		double value = 0;
		try {
			value = Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			// Partial text such as a lone "." stays 0, below the minimum.
		}

		if (TextUtils.isEmpty(amount)) {
			// 请输入充值金额
			ToastUtils.showToast(self, "请输入充值金额");
		} else if (value < 100) {
			// 最低充值金额为100元
			ToastUtils.showToast(self, "最低充值金额为100元");
		} else if(TextUtils.isEmpty(mNum_code)){
			ToastUtils.showToast(self, "交易单号为空，请重新获取");
		} else {
			result = true;
		}

		return result;
	}

	private void topupBank(){

		if (verifiedThisString()) {
			findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

			// Reaching this line means validation passed. A failed parse would have left the value
			// at 0 and been rejected as below 100.
			double parsedAmount = Double.parseDouble(amount);
			double total = parsedAmount+mDecimal;
			DecimalFormat df = new DecimalFormat("0.00");
			// Example: an amount of 200 with cents 0.07 submits "200.07", the same string that
			// showTopupReminder later shows.
			mTotal = df.format(new BigDecimal(total));
			dataStoreModel.topupBank(mNum_code, mTotal, depositCallback);

		}
	}

	/*
	 *	A callback to process different action for topup request
	 */
	private RestCallback depositCallback = new RestCallback() {
		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
			// The panel is hidden before the body is parsed, so it also closes when parsing fails.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);

			try {
				JSONObject ob = new JSONObject(obj.toString());
				Log.d(TAG, obj.toString());
				int code = ob.getInt("code");

				// 0 shows the reminder with the submitted total and the deposit code. 1002 shows
				// the "again" reminder. Any other code is passed to showRespondError.
				if (code == 0) {

					showTopupReminder();

				} else if(1002 == code){
					showTopupReminderAgain();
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
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			ToastUtils.showToast(self, message);
		}
	};

	public void onButtonLeftClicked(View view) {
		super.onBackPressed();
	}

	/**
	 * 导航
	 * */
	@OnClick(R.id.right_small_text)
	public void onTutorialBtnClick(View view) {
		// This reuses the current intent with only its target class changed, so any extras this
		// screen was started with go along to the tutorial. The transition animation is switched
		// off.
		Intent intent = getIntent();
		intent.setClass(self, TutorialActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);

		if (v instanceof EditText && getCurrentFocus() != null) {
			View w = getCurrentFocus();
			int[] scrcoords = new int[2];
			w.getLocationOnScreen(scrcoords);
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];

			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight()
					|| y < w.getTop() || y > w.getBottom())) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
		return ret;
	}
}
