/*
 * Shows a string passed in as the "item" extra and offers to copy it or, when it qualifies, to pay
 * to it. initViews reads the extra into mPublicKey and shows the pay button only for non-empty
 * values starting with "j". The copy handler puts mPublicKey on the clipboard, and the pay handler
 * hands it to PaymentActivity as a sticky QRcode event.
 */
package com.vellevan.wallet.pay;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.QRcode;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;

import org.greenrobot.eventbus.EventBus;

public class ScanResultActivity extends BaseActivity {

	private static final String TAG = "ScanResultActivity";
	private ScanResultActivity self = this;
	/**
	 * Starts as an empty string and is overwritten in initViews with the extra, which may be null;
	 * that is why both handlers check null as well as empty.
	 */
	private String mPublicKey = "";
	private DataStoreModel dataStoreModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_result);

	}

	@Override
	public void initViews() {

		TextView tv_scan_result = findViewById(R.id.tv_scan_result);
		Button buttonSubmitPay = findViewById(R.id.buttonSubmitPay);

		Intent intent = getIntent();
		mPublicKey = intent.getExtras().getString("item");

		tv_scan_result.setText(mPublicKey);

		// The button stays as the layout defines it unless the value is non-empty and starts with
		// "j".
		if (!TextUtils.isEmpty(mPublicKey) && mPublicKey.startsWith("j")) {
			buttonSubmitPay.setVisibility(View.VISIBLE);
		}

	}

	public void onButtonLeftClicked(View view) {
		onBackPressed();
	}


	public void onSubmitPayButtonClicked(View view) {
		if (mPublicKey!=null && !mPublicKey.equals("")){
			// Reusing the incoming intent means the extras this screen was started with, including
			// "item", travel to PaymentActivity.
			Intent intent = getIntent();
			intent.setClass(self, PaymentActivity.class);
			// The event is posted sticky before startActivity, so EventBus keeps it and a
			// subscriber that registers after the new activity starts still receives it.
			EventBus.getDefault().postSticky(new QRcode(mPublicKey));
			startActivity(intent);
			this.overridePendingTransition(0, 0);
			finish();
		}

	}


	public void onSubmitCopyButtonClicked(View view) {

		if (mPublicKey!=null && !mPublicKey.equals("")) {

				// Below Honeycomb only the older android.text ClipboardManager is used, taking
				// plain text; later versions set a ClipData labelled "wallet address".
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(mPublicKey);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("wallet address", mPublicKey);
					clipboard.setPrimaryClip(clip);
				}

				Util.showMsg("", this.getResources().getString(R.string.copied_to_clipboard), this);

		}
	}

}
