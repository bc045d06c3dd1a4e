/*
 * Lists the user's contacts as fetched from the server, and starts the contact detail, payment,
 * search and QR scan screens from that list. On creation it shows a loading panel and requests the
 * list. The reply is parsed into contactList, and a new ContactAdapter displays it. The item extra
 * decides what a row tap does: when it equals 1, the tapped contact is handed to the payment
 * screen and this list closes; an avatar tap always opens the detail page. Scanning first checks
 * the camera permission, then opens the scanner; onResume reads the result afterwards and either
 * searches for it on the server or opens the scan-result screen.
 */
package com.vellevan.wallet.pay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Contact;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.network.ResultCode;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is used to display all the contacts of the user.
 */

public class ContactsActivity extends BaseActivity {

	final private String TAG = "ContactsActivity";
	private ContactAdapter mContactAdapter;

	private String	mFrom;
	private RecyclerView mContact_list;


	/**
	 * Both request codes are matched in onRequestPermissionsResult, but only the camera code leads
	 * to further action.
	 */
	public static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
	private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
	private Activity self = this;
	private final Context context = this;
	private String searchTerm = "";
	DataStoreModel dataStoreModel;
	/**
	 * Set just before the scanner opens and cleared on the next onResume, so only the first resume
	 * after a scan reads the result.
	 */
	private boolean qrScannerCalled = false;
	/**
	 * Holds the last scan result. onResume reads it, and searchContactCallback reuses it when the
	 * server answers with code 4201.
	 */
	private String newContactPublicKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		dataStoreModel = DataStoreModel.getInstance(this);
		initListeners();

		initView();


	}

	private void initView() {
		// The panel stays visible until callback runs. Both its success and error paths hide it.
		findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
		dataStoreModel.getContactList(callback);
		mContact_list = findViewById(R.id.contact_list);
		mContact_list.setLayoutManager(new LinearLayoutManager(self));
		Intent intent = getIntent();
		// If the item key is missing, mFrom is null and row taps are ignored.
		mFrom = intent.getExtras().getString("item");
	}
	private void initListeners(){
		EditText etSearchContact = findViewById(R.id.search_edittext);
		etSearchContact.addTextChangedListener(new TextWatcher()
		{


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});
	}

	private void setContactList(JSONArray data) {
		// Old entries are removed first, so each reply replaces the whole list. The current
		// adapter shares this list and shows it empty until refreshRecyclerView installs a new
		// adapter.
		contactList.clear();
		for(int i = 0; i <data.length();i++)
		{
			try
			{
				// Every key read below is required. A missing or wrongly typed key throws before
				// add, so only that contact is dropped and the loop continues with the next.
				JSONObject ob = data.getJSONObject(i);
				Contact tmpContact = new Contact();
				tmpContact.setId(ob.getString("id"));
				tmpContact.setNickname(ob.getString("nickname"));
				tmpContact.setPhone(ob.getString("phone"));
				tmpContact.setEmail(ob.getString("email"));
				tmpContact.setVerified(ob.getBoolean("verified"));

				tmpContact.setPublickey(ob.getString("publickey"));
				tmpContact.setAvatar(ob.getString("avatar"));
				tmpContact.setNation(ob.getString("nation"));
				tmpContact.setIdentity(ob.getString("identity"));
				tmpContact.setRealname(ob.getString("realname"));
				tmpContact.setUsername(ob.getString("username"));
				tmpContact.setAddress(ob.getString("address"));

				tmpContact.setActive(ob.getBoolean("active"));
				tmpContact.setUpgraded(ob.getBoolean("upgraded"));

				tmpContact.setAreacode(ob.getInt("areacode"));
				tmpContact.setId_type(ob.getInt("id_type"));
				tmpContact.setRemark(ob.getString("remark"));
				// Everyone in this list is already a contact, so relation is fixed at 1. That
				// makes the detail page show the delete button.
				tmpContact.setRelation(1);
				tmpContact.setDisplayName();
				contactList.add(tmpContact);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	ArrayList<Contact> contactList = new ArrayList<Contact>();
	ArrayList<String> strContactList = new ArrayList<String>();

	private void refreshRecyclerView() {
		// A new adapter and a new listener are built on each successful load, and they replace the
		// old ones in the view.
		mContactAdapter = new ContactAdapter(self, contactList);
		mContact_list.setAdapter(mContactAdapter);
		mContactAdapter.setOnContactListener(new ContactAdapter.OnContactListener() {
			@Override
			public void onContactClick(Contact contact) {
				// isEmpty guards against null before equals is called. Only an item value of 1
				// turns a row tap into choosing a payee.
				if (!TextUtils.isEmpty(mFrom)&&mFrom.equals("1")) {
					switchToPayment(contact);
				}
			}

			@Override
			public void onContactAvatarClick(Contact contact) {
				switchToContactDetail(contact);
			}
		});
	}

	private void switchToContactDetail(Contact contact) {
		// The starting intent is reused, so extras such as item go along to the detail page
		// together with the contact.
		Intent intent = getIntent();
		intent.setClass(self, ContactDetailActivity.class);
		intent.putExtra("contact", contact);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private void switchToPayment(Contact contact)
	{
		Intent intent = getIntent();
		intent.setClass(self, PaymentActivity.class);
		// The chosen contact is put on the bus as a sticky event before the payment screen starts.
		// The list is then closed with onBackPressed.
		EventBus.getDefault().postSticky(contact);
		startActivity(intent);
		self.onBackPressed();
	}

	private RestCallback searchContactCallback = new RestCallback() {
		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException
		{
			try
			{

				JSONObject ob = new JSONObject(obj.toString());
				Logger.d(ob);
				// On ResultCode.SUCCESS, the found user is converted and opened on the detail
				// page. Code 4201 falls back to the scan-result screen, 1014 shows the server's
				// error, and any other code shows a fixed toast.
				int code = ob.getInt("code");
				if (code == ResultCode.SUCCESS)
				{
					JSONObject data = ob.getJSONObject("data");
					Contact contact = Util.convertJsonToContact(data);
					switchToContactDetail(contact);
				}
				else if (4201 == code)
				{
					// This is the scanned value as read, which onResume sets before searching.
					Util.switchToScanResut(self, newContactPublicKey);
				}
				else if(1014 == code)
				{
					Util.showRespondError(ob, self);
				}
				else
				{
					ToastUtils.showToast(self, "未知错误");
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				// A malformed reply is shown as an exception error, and no screen is opened.
				Util.showExceptionError(e, self);
			}

		};

		@Override
		public void error(String message)
		{
			Log.d(TAG,  message);
			ToastUtils.showToast(self, message);
		};
	};

	private RestCallback callback = new RestCallback() {

		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException
		{
			// The panel is hidden first, so it goes away even when parsing below fails.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			try {
				JSONObject ob = new JSONObject(obj.toString());
				Logger.d(ob);
				int code = ob.getInt("code");
				if (code == ResultCode.SUCCESS) {
					JSONArray data = ob.getJSONArray("data");
					Log.d(TAG, "contact list " + data);
					setContactList(data);
					// The list must be filled before the adapter is built, because the adapter
					// reads contactList directly.
					refreshRecyclerView();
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
			// On a transport error, the list keeps whatever it showed before.
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			Log.d(TAG,  message);
			ToastUtils.showToast(self, message);
		};
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions,
										   @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			case MY_PERMISSIONS_REQUEST_CAMERA:
			{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// These steps repeat the granted branch of onScanClicked, so onResume handles
					// a scan the same way whichever path opened the scanner.
					qrScannerCalled = true;
					dataStoreModel.setQrResult("");
					dataStoreModel.setQrManualBack(false);
					Util.switchToQrScan(this);
				}
				// Returns so that execution does not fall into the read-contacts case below.
				return;
			}
			case PERMISSIONS_REQUEST_READ_CONTACTS:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{

					// permission was granted
					Log.d(TAG, "Permission to view contacts granted.");

				}
			}
		}
	}

	public void onButtonRightClicked(View view) {
		Util.switchToSearchContact(this);
	}

	public void onButtonRightTwoClicked(View view)
	{
		// The second title button runs the same permission check and scan as onScanClicked.
		onScanClicked(view);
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
					|| y < w.getTop() || y > w.getBottom()) ) {
				InputMethodManager imm = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		}

		return ret;
	}

	/**
	 * Listener for scan button clicked. Asks for the camera permission if needed,
	 * otherwise opens the QR scanner.
	 */
	private void onScanClicked(View view)
	{
		// Without the camera permission, the scanner is not opened here. It opens from
		// onRequestPermissionsResult once the user grants the permission.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			Log.d(TAG, "no camera permission");
			// When a rationale is due, the request waits for the dialog's positive button. The
			// dialog can be cancelled, and then nothing is requested.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.CAMERA)) {

				// Show an explanation to the user *asynchronously* -- don't block
				// this thread waiting for the user's response! After the user
				// sees the explanation, try again to request the permission.


			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setCancelable(true);
			alertBuilder.setTitle("Permission necessary");
			alertBuilder.setMessage("External storage permission is necessary");
			alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(self,
							new String[] {android.Manifest.permission.CAMERA},
							MY_PERMISSIONS_REQUEST_CAMERA);
				}
			});
			AlertDialog alert = alertBuilder.create();
			alert.show();

			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.CAMERA},
						MY_PERMISSIONS_REQUEST_CAMERA);

			}

		}
		else
		{
			// Clears the stored result and the manual-back flag before the scanner opens, so
			// onResume cannot act on a result left over from an earlier scan.
			qrScannerCalled = true;
			dataStoreModel.setQrResult("");
			dataStoreModel.setQrManualBack(false);
			Util.switchToQrScan(this);
		}

	}


	@Override
	protected void onResume()
	{
		super.onResume();
		if (qrScannerCalled)
		{
			Log.d(TAG, "qr called");
			qrScannerCalled = false;
			newContactPublicKey = dataStoreModel.getQrResult();
			// Nothing happens if the user left the scanner manually or the scanner stored no
			// result.
			if (dataStoreModel.isQrManualBack() || newContactPublicKey == null || newContactPublicKey.equals(""))
			{
				return;
			}

			try
			{
				// Only values that start with j and contain no slash are URL-encoded and searched
				// as a contact on the server. Any other value goes straight to the scan-result
				// screen.
				if (newContactPublicKey.startsWith("j") && !newContactPublicKey.contains("/"))
				{
					dataStoreModel.searchContact(URLEncoder.encode(newContactPublicKey, "utf-8"), searchContactCallback);
				}
				else
				{
					Util.switchToScanResut(self, newContactPublicKey);
				}
			}
			catch (UnsupportedEncodingException e)
			{
				// UTF-8 is always supported in Java, so this branch is not expected to run. If it
				// did, the scan would simply be ignored.
				e.printStackTrace();
			}
		}
	}
}
