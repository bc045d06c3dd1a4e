/*
 * Looks up one contact by search term and lets the user pay it or view its details. Pressing the
 * IME Done action on the search field calls searchClicked, which sends the term through
 * DataStoreModel. The callback replaces searchedUserList with the single contact in the response
 * and rebuilds the adapter. Tapping a row posts the contact as a sticky EventBus event and opens
 * PaymentActivity, while tapping the avatar opens ContactDetailActivity with the contact as an
 * extra.
 */
package com.vellevan.wallet.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Contact;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.network.ResultCode;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchContactActivity extends BaseActivity{

	private final String TAG = "SearchContactActivity";
	private SearchContactActivity self = this;
	private RecyclerView mContact_list;
	private EditText etSearch;
	private DataStoreModel dataStoreModel;
	/**
	 * After a successful search this holds exactly one entry, because success clears it and then
	 * adds the one contact parsed from "data".
	 */
	private ArrayList<Contact> searchedUserList = new ArrayList<Contact>();
	private ContactAdapter mContactAdapter;

	/**
	 * Builds a new adapter and listener on every call instead of notifying the old one, reading
	 * searchedUserList as it stands.
	 */
	private void refreshRecyclerView() {
		mContactAdapter = new ContactAdapter(self, searchedUserList);
		mContact_list.setAdapter(mContactAdapter);
		mContactAdapter.setOnContactListener(new ContactAdapter.OnContactListener() {
			@Override
			public void onContactClick(Contact contact) {
				switchToPayment(contact);
			}

			@Override
			public void onContactAvatarClick(Contact contact) {
				switchToContactDetail(contact);
			}
		});
	}

	private void switchToContactDetail(Contact contact){
		// Reuses the incoming intent, so any extras this screen was started with go to the detail
		// screen alongside "contact"; this screen is not finished and stays on the back stack.
		Intent intent = getIntent();
		intent.setClass(self, ContactDetailActivity.class);
		intent.putExtra("contact", contact);
		startActivity(intent);
		this.overridePendingTransition(0, 0);
	}

	private void switchToPayment(Contact contact) {
		Intent intent = getIntent();
		intent.setClass(self, PaymentActivity.class);
		// The contact is posted sticky before PaymentActivity starts so it can be picked up after
		// that screen registers; onBackPressed then closes this search screen.
		EventBus.getDefault().postSticky(contact);
		startActivity(intent);
		self.onBackPressed();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contact);
		init();
	}

	private void init() {
		dataStoreModel = DataStoreModel.getInstance(this);
		etSearch = findViewById(R.id.search_term);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				boolean handled = false;

				// Only the Done action starts a search; returning false for any other action
				// leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					self.searchClicked();
					handled = true;
				}

				return handled;

			}

		});

		mContact_list = findViewById(R.id.searched_user_list);
		mContact_list.setLayoutManager(new LinearLayoutManager(self));
	}

	public void searchClicked() {
		String searchTerm = etSearch.getText().toString();
		Log.d(TAG, "search clicked "+ searchTerm);
		// The term is sent as typed, including an empty string, with no check on this side.
		dataStoreModel.searchContact(searchTerm, callback);
	}

	public void onCancelClicked(View view) {
		super.onBackPressed();
	}

	public void onButtonLeftClicked(View view) {
		super.onBackPressed();
	}

	private RestCallback callback = new RestCallback() {
		@Override
		public void error(String message) {
			// Failures are only logged, so the user sees no message and the previous results stay
			// on screen.
			Log.d(TAG, message);
		}

		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar)
				throws JSONException {

			try {
				JSONObject ob = new JSONObject(obj.toString());
				Logger.d(ob);
				int code = ob.getInt("code");
				if (code == ResultCode.SUCCESS) {
					searchedUserList.clear();
					JSONObject data = ob.getJSONObject("data");
					Contact contact = Util.convertJsonToContact(data);
					searchedUserList.add(contact);
					refreshRecyclerView();
				}else{
					// On a non-success code, 1014 shows the server's response error through Util,
					// and every other code shows a fixed "no such contact" toast while the old
					// list is kept.
					if (1014 == code) {
						Util.showRespondError(ob, self);
					}else{
						ToastUtils.showToast(self,"无此联系人");
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
				Util.showExceptionError(e, self);
			}
		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);
		// Focus is read before and after dispatch. The tap is mapped into parent coordinates as
		// raw + left - screen position and compared with the field's bounds, and the soft keyboard
		// is hidden on ACTION_UP outside them.
		if (v instanceof EditText && getCurrentFocus() != null) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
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
