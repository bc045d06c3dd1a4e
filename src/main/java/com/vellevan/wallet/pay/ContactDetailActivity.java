/*
 * Shows one contact's profile and lets the user add or remove that contact, or open the remark,
 * wallet-address and payment screens. The contact arrives as a Serializable extra under the key
 * contact. Any Contact posted later on the default EventBus replaces it and redraws the page.
 * Which button is shown, and what the remark action does, both depend on the contact's relation
 * value. The add and delete callbacks set that value to 1 or 0 after a successful server reply.
 * The page is drawn in onCreate and drawn again on every onResume.
 */
package com.vellevan.wallet.pay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.me.WalletAddressActivity;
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
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactDetailActivity extends BaseActivity {

	private String TAG = "ContactDetailActivity";

	DataStoreModel dataStoreModel;

	private Contact mContact;
	/**
	 * Refers to the activity from inside the anonymous callbacks, where this means the callback
	 * object.
	 */
	private final ContactDetailActivity self = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		dataStoreModel = DataStoreModel.getInstance(this);
		// The page stays registered from creation until destruction, so Contact events still reach
		// it while another screen is in front.
		EventBus.getDefault().register(this);
		Intent intent = getIntent();
		// The starting intent must carry extras with a Contact under the key contact. It is read
		// before the first draw.
		mContact = (Contact)intent.getExtras().getSerializable("contact");
		Logger.d(mContact.getDisplayName());
		updateAddContactButton();
		updateContactDisplay();
	}

	private void updateAddContactButton() {
		Button btnAddContact = findViewById(R.id.buttonAddContact);
		Button buttonDeleteContact = findViewById(R.id.buttonDeleteContact);
		Logger.d(mContact.getRelation());
		// Relation 0 shows only the add button and relation 1 shows only the delete button. Any
		// other value leaves both buttons as the layout set them.
		if (mContact.getRelation() == 0) {
			btnAddContact.setVisibility(View.VISIBLE);
			buttonDeleteContact.setVisibility(View.GONE);
		} else if (mContact.getRelation() == 1) {
			btnAddContact.setVisibility(View.GONE);
			buttonDeleteContact.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "resume called");
		updateContactDisplay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onMessageEvent(Contact contact) {
		mContact = contact;
		updateContactDisplay();
	}

	private void updateContactDisplay() {

		Log.d(TAG, "updateContactDisplay called");

		TextView tvUsername = findViewById(R.id.username);
		TextView tvNickname = findViewById(R.id.nickname);
		TextView tvNicknametwo = findViewById(R.id.nicknametwo);
		TextView tvRealname = findViewById(R.id.realname);
		TextView tvRemark = findViewById(R.id.remark);
		TextView tvNationregion = findViewById(R.id.nation_region);

		SimpleDraweeView ivAvatar = findViewById(R.id.avatar);

		ImageView me_verified = findViewById(R.id.me_verified);
		ImageView me_not_verified_grey = findViewById(R.id.me_not_verified_grey);

		if (mContact != null) {
			tvUsername.setText(mContact.getUsername());
			tvRealname.setText(mContact.getRealname());
			tvNickname.setText(mContact.getNickname());
			tvNicknametwo.setText(mContact.getNickname());
			tvNationregion.setText(mContact.getNation());
			String remark = mContact.getRemark();
			// A null or empty remark leaves the view's existing text in place. Nothing here clears
			// it, even though the page is redrawn many times.
			if (remark != null && !remark.equals("")) {
				tvRemark.setText(remark);
			}
			Uri uri = Uri.parse(mContact.getAvatar());
			ivAvatar.setImageURI(uri);
			boolean verified = mContact.isVerified();
			// Exactly one badge image is visible: me_verified for a verified contact,
			// me_not_verified_grey otherwise.
			if (verified){
				me_verified.setVisibility(View.VISIBLE);
				me_not_verified_grey.setVisibility(View.GONE);
			}else{
				me_verified.setVisibility(View.GONE);
				me_not_verified_grey.setVisibility(View.VISIBLE);
			}
		}
	}

	/** Callback for "Remark" button.
	 * Opens the remark screen for a contact, otherwise shows a message.
	 * @param view
	 */
	public void onRemarkClicked(View view) {
		// Relations 0 and 2 each show their own message and relation 1 opens the remark screen.
		// Any other value does nothing.
		if (mContact.getRelation() == 0) {
			Log.d(TAG, "onRemarkClicked should show message");
			Util.showMsg("", getResources().getString(R.string.please_add_contact_first), this);
		} else if (mContact.getRelation() == 1) {
			Util.switchToRemark(this);
		} else if (mContact.getRelation() == 2) {
			Log.d(TAG, "onRemarkClicked should show message");
			Util.showMsg("", getString(R.string.ower_not_remark_contact_detail), this);
		}
	}

	public void onAddContactButtonClicked(View view) {
		if (mContact != null) {
			// This only sends the request. The relation and the buttons change in callback once
			// the server answers.
			dataStoreModel.addContact(mContact.getId(), callback);
		}
	}

	/**
	 * Callback generated by middle layer (operation of network)
	 */
	private RestCallback callback = new RestCallback() {

		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException
		{
			try {
				JSONObject ob = new JSONObject(obj.toString());
				Logger.d(ob);
				// The reply is parsed from obj's string form. A code equal to ResultCode.SUCCESS
				// marks the contact as added (relation 1) and swaps the buttons. Any other code is
				// shown as a server error.
				int code = ob.getInt("code");
				if (code == ResultCode.SUCCESS) {
					mContact.setRelation(1);
					self.updateAddContactButton();
				} else {
					Util.showRespondError(ob, self);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not JSON, or has no integer code, ends up here and is shown to
				// the user. The relation stays unchanged.
				Util.showExceptionError(e, self);
			}

		};

		@Override
		public void error(String message)
		{
			// A transport failure only logs and shows the message. The contact and the buttons
			// stay as they were.
			Log.d(TAG, message);
			ToastUtils.showToast(self, message);
		};
	};

	public void onDeleteButtonClicked(View view) {
		if (mContact != null) {
			// As with adding, the relation changes only after the server replies, in
			// deleteContactCallback.
			dataStoreModel.deleteContact(mContact.getId(), deleteContactCallback);
		}
	}

	private RestCallback deleteContactCallback = new RestCallback() {

		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException
		{
			try {
				JSONObject ob = new JSONObject(obj.toString());
				Logger.d(ob);
				int code = ob.getInt("code");
				if (code == ResultCode.SUCCESS) {
					// Relation 0 brings the add button back. From then on, the remark button shows
					// the add-first message.
					mContact.setRelation(0);
					self.updateAddContactButton();
				} else {
					Util.showRespondError(ob, self);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Util.showExceptionError(e, self);
			}

		};

		@Override
		public void error(String message)
		{
			Log.d(TAG, message);
			ToastUtils.showToast(self, message);
		};
	};

	public void onQrClicked(View view) {
		switchToWalletAddress(mContact);

	}

	private void switchToWalletAddress(Contact contact)
	{
		// Reuses the intent that started this page, so its existing extras go along too. setClass
		// changes that same object, which getIntent keeps returning. putExtra overwrites contact
		// and sets isMe to false for the address screen.
		Intent intent = getIntent();
		intent.setClass(self, WalletAddressActivity.class);
		intent.putExtra("contact", contact);
		intent.putExtra("isMe", false);
		startActivity(intent);
		// Passing 0 for both animations switches screens with no transition.
		overridePendingTransition(0, 0);
	}

	public void onSubmitButtonClicked(View view) {
		Log.d(TAG, "onSubmitButtonClicked " + mContact.toString());
		switchToPayment(mContact);
	}

	private void switchToPayment(Contact contact)
	{
		Intent intent = getIntent();
		intent.setClass(self, PaymentActivity.class);
		// Here the contact travels as a sticky EventBus event rather than as an extra. It stays
		// stored on the bus, so a sticky subscriber that registers later can still read it.
		EventBus.getDefault().postSticky(contact);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	/**
	 * Back button in title.
	 * @param view
	 */
	public void onButtonLeftClicked(View view) {

		super.onBackPressed();
	}

	/**
	 * Listen on touch event, are used to hide soft keyboard when user tap outside of an edittext.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// Focus is read before the event is dispatched. The check below therefore applies to a
		// touch that began while an EditText had focus.
		View v = getCurrentFocus();

		boolean ret = super.dispatchTouchEvent(event);

		if (v instanceof EditText && getCurrentFocus() != null) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the touch's screen coordinates into w's parent coordinates so they can be
			// compared with getLeft and the other edges. For example, w at screen x 100 with left
			// 20 and a touch at raw x 150 gives 150 + 20 - 100 = 70.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			// Only the release of a touch outside w hides the keyboard. A touch at x equal to
			// getRight counts as outside, while one at y equal to getBottom counts as inside.
			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight()
					|| y < w.getTop() || y > w.getBottom()) ) {
				InputMethodManager imm = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		}

		// The result of normal dispatch is returned unchanged, so hiding the keyboard never
		// consumes the touch.
		return ret;
	}

}
