/*
 * Screen for adding a bank card: the user picks a bank on another screen, types a branch name and
 * the card number twice, and submits. The chosen bank comes back as a BankCard posted on EventBus,
 * so the activity registers in onCreate and unregisters in onDestroy. onAddButtonClicked validates
 * the fields, shows the loading panel and calls DataStoreModel.addBankInfo. addBankInfoCallback
 * hides the panel on both success and error. On a true "success" flag it marks the card list as
 * updated and goes back. Touches outside a focused text field hide the soft keyboard.
 */
package com.vellevan.wallet.me.wallet;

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
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.BankCard;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardActivity extends BaseActivity {

	private String TAG = "AddBankCardActivity";
	private DataStoreModel dataStoreModel;

	private boolean buttonEnabled;
	/**
	 * Lets the anonymous listeners and callbacks pass the activity where a Context is needed.
	 */
	private AddBankCardActivity self = this;

	private String cardNumber;
	private String confirmedCardNumber;

	private TextView tvBankName;
	private EditText etBranchName;
	private TextView tvRealName;
	private EditText etCardNumber;
	private EditText etConfirmedCardNumber;
	private int oldSelectedBankId = -1;

	private BankCard selectedBank;
	private int selectedBankId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);

		dataStoreModel = DataStoreModel.getInstance(this);
		// Registered before any bank can be picked, so the BankCard event from the selection
		// screen reaches onBankCardMessageEvent; the matching unregister is in onDestroy.
		EventBus.getDefault().register(this);

		init();
		initListeners();
	}

	private void init() {
        
		tvBankName = findViewById(R.id.bank_name);
		etBranchName = findViewById(R.id.branch_name);
		tvRealName = findViewById(R.id.account_opened_under);
		etCardNumber = findViewById(R.id.card_number);
		etConfirmedCardNumber = findViewById(R.id.confirm_card_number);

	}

	private void initListeners() {
		
		// Pressing Enter in the confirm field submits the form only on the key-down half, so one
		// press submits once. Both halves return true, so Enter is consumed and never reaches the
		// field.
		etConfirmedCardNumber.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				boolean result = false;

				// If the event is a key-down event on the "enter" button
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						// Perform action on key press
						onAddButtonClicked(view);
					}

					result = true;
				}

				return result;
			}
		});

		etCardNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		etConfirmedCardNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}


		});
	}

	public void onSelectBankCardClicked(View view) {
        
		// The selected bank comes back asynchronously through onBankCardMessageEvent, not as a
		// return value.
		Util.switchToSelectBankCard(this);
	}

	/**
	 * Runs the checks in order and shows a toast for the first one that fails. Example: bank and
	 * branch filled, card "6222", confirmation "6223" gives the mismatch toast and false. The
	 * comparison is exact, so a trailing space also counts as a mismatch.
	 */
	private boolean verifiedThisString() {
		boolean result = false;
		// Both numbers are also stored in fields as a side effect of validation.
		cardNumber = etCardNumber.getText().toString();
		confirmedCardNumber = etConfirmedCardNumber.getText().toString();
		String bankName = tvBankName.getText().toString();
		String branchName = etBranchName.getText().toString();

		if(TextUtils.isEmpty(bankName)){
			ToastUtils.showToast(self, "请选择银行");
		} else if (TextUtils.isEmpty(branchName)) {
			ToastUtils.showToast(self, "请输入支行地址名称");
		} else if (TextUtils.isEmpty(cardNumber)) {
			ToastUtils.showToast(self, "请输入银行卡号");
		} else if (TextUtils.isEmpty(confirmedCardNumber)) {
			ToastUtils.showToast(self, "请再次输入银行卡号");
		} else if (!confirmedCardNumber.equals(cardNumber)) {
			ToastUtils.showToast(self, "两次输入银行卡号不一致！");
		} else {
			result = true;
		}

		return result;
	}

	public void onAddButtonClicked(View view) {
        
		if(verifiedThisString()){

			// The value sent as the bank id is the bank label's text, which onBankCardMessageEvent
			// fills from selectedBank.getType().
			String bankId = tvBankName.getText().toString();
			String bankNumber = etCardNumber.getText().toString();
            String branchAddress = etBranchName.getText().toString();
			// The comment field is always sent empty from this screen.
			String comment = "";
            
			// The loading panel is shown before the request; both branches of addBankInfoCallback
			// hide it again.
			findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
			dataStoreModel.addBankInfo(bankId,bankNumber,branchAddress,comment,addBankInfoCallback);
		}
	}

	/*
	 *	A callback to process different action for Add Bank Card request
	 */
	private RestCallback addBankInfoCallback = new RestCallback() {
		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);

			try {
				// The response is re-parsed from its string form. A missing "success" key makes
				// getBoolean throw, and the catch reports that through showExceptionError.
				JSONObject ob = new JSONObject(obj.toString());
				Log.d(TAG, "addBankInfoCallback " + obj.toString());
				boolean success = ob.getBoolean("success");

				if (success) {
					// The updated flag is set before leaving the screen.
					dataStoreModel.setMyBankCardsUpdated(true);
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
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
			Log.d(TAG, message);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onBankCardMessageEvent(BankCard bankcard){

		selectedBank = bankcard;

		// The account-holder name is refreshed on every event, even when the posted card is null.
		tvRealName.setText(dataStoreModel.getRealname());
		if(selectedBank!= null){

			Log.d(TAG, "selectedBank " + selectedBank);

			tvBankName.setText(selectedBank.getType());
		}

	}

	public void onButtonLeftClicked(View view) {
		super.onBackPressed();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The focused view is captured before dispatch, because the touch itself may move focus.
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(ev);

		if (v instanceof EditText && getCurrentFocus() != null) {
			View w = getCurrentFocus();
			int[] scrcoords = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the raw screen point into the focused view's parent coordinates. Example: a
			// view with left 20 drawn at screen x 120, touched at raw x 100, gives x = 100 + 20 -
			// 120 = 0. That is below left 20, so the touch is outside the view.
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];

			// Only a finger lift outside the focused field hides the keyboard, and the touch has
			// already been dispatched normally, so taps on other views still work.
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
