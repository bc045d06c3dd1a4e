/*
 * Edits and saves the remark text of one contact. onCreate reads the contact passed as the
 * "contact" extra and prefills the field. onSubmitButtonClicked validates the text, and setRemark
 * shows a loading panel and sends the request through DataStoreModel. setRemarkCallback hides the
 * panel and, on a success code, updates mContact, posts it on the EventBus and closes the screen.
 * dispatchTouchEvent hides the soft keyboard when a tap ends outside the focused text field.
 */
package com.vellevan.wallet.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Contact;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.network.ResultCode;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RemarkActivity extends BaseActivity {
	private String TAG = "RemarkActivity";
	private RemarkActivity self = this;
	private DataStoreModel dataStoreModel;
	/**
	 * Set in onCreate and changed in place by the success callback before it is posted, so the
	 * posted object carries the new remark and relation.
	 */
	private Contact mContact;

	private EditText etRemark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark);

		dataStoreModel = DataStoreModel.getInstance(this);

		Intent intent = getIntent();
		// getExtras() is not null-checked, so starting this screen without a "contact"
		// Serializable extra fails here or at the log call below.
		mContact = (Contact) intent.getExtras().getSerializable("contact");
		Logger.d(mContact.getDisplayName());

		etRemark = findViewById(R.id.remark);

		// The field is left empty when the stored remark is null or an empty string.
		if (mContact.getRemark()!=null && !mContact.getRemark().equals("")){
			etRemark.setText(mContact.getRemark());
		}
	}

	private void setRemark() {
		Log.d(TAG, "setRemark "+mContact +" " +etRemark.getText());
		findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
		dataStoreModel.setRemark(mContact.getId(),etRemark.getText().toString(),setRemarkCallback);
	}

	/**
	 * Both paths hide the loading panel first, so a failed call does not leave it showing.
	 */
	private RestCallback setRemarkCallback = new RestCallback() {

		@Override
		public void error(String message) {
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			Log.d(TAG, message);
			ToastUtils.showToast(self, message);
		}

		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar)
				throws JSONException {
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);

			try {
				JSONObject ob = new JSONObject(obj.toString());
				Logger.d(ob);
				int code = ob.getInt("code");
				if (code == ResultCode.SUCCESS) {
					String remark = ob.getJSONObject("data").getString("remark");
					// The remark stored on the contact is the one returned in "data", not the
					// typed text, and relation is set to 1 along with it.
					mContact.setRelation(1);
					mContact.setRemark(remark);
					EventBus.getDefault().post(mContact);
					self.finish();

				}else{
					Util.showRespondError(ob, self);
				}
			}catch (JSONException e) {
				e.printStackTrace();
				Util.showExceptionError(e, self);
			}

		}
	};

	public void onSubmitButtonClicked(View view) {
		// Empty text and text longer than 20 characters are rejected with a toast before any
		// request is made: 21 characters stops here, while exactly 20 goes on to setRemark.
		if(TextUtils.isEmpty(etRemark.getText().toString())){
			Toast.makeText(self,"请填写备注名称", Toast.LENGTH_SHORT).show();
		}else if(etRemark.getText().toString().length()>20){
			Toast.makeText(self,"名称最多长度为20个字符", Toast.LENGTH_SHORT).show();
		}else{
			setRemark();
		}

	}

	public void onButtonLeftClicked(View view) {
		super.onBackPressed();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		View v = getCurrentFocus();
		// Focus is read before dispatch into v and again after it, so the check runs only when an
		// EditText was focused before the touch and something still holds focus afterwards.
		boolean ret = super.dispatchTouchEvent(event);
		if (v instanceof EditText && getCurrentFocus() != null) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// The raw screen coordinate is mapped into the parent's coordinates. With the field at
			// screen x 100 and left 20, a tap at raw x 50 gives 50 + 20 - 100 = -30, which is left
			// of 20, so the keyboard is hidden.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight()
					|| y < w.getTop() || y > w.getBottom()) ) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
		return ret;
	}


}
