/*
 * Lists each bank in the bundled bank_cards JSON so the user can choose one. onCreate calls init,
 * which calls setBankCardList; that method builds bankCardArray and binds BankCardAdapter, whose
 * constructor points items at the same list. A row tap reads the row's position tag, posts the
 * matching BankCard on EventBus, and closes the screen. Touch dispatch hides the soft keyboard
 * when a tap ends outside a focused EditText.
 */
package com.vellevan.wallet.me.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.BankCard;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.utils.Util;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectBankCardActivity extends BaseActivity
{
	private DataStoreModel dataStoreModel;
	private String TAG = "SelectBankCardActivity";
	private SelectBankCardActivity self = this;

	private ArrayList<BankCard> items;

	private ArrayList<BankCard> bankCardArray = new ArrayList<BankCard>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_bank_card);

		dataStoreModel = DataStoreModel.getInstance(this);

		this.init();
	}

	private void init()
	{
		this.setBankCardList();
	}

	private void setBankCardList()
	{
		// Cleared before parsing, so a rebuild does not repeat entries.
		String strJson = Util.readJsonResourceFile(R.raw.bank_cards, self);
		this.bankCardArray.clear();

		// If a JSONException occurs mid-array, the entries parsed so far are kept and the list is
		// still shown.
		try
		{
			JSONArray bankCards = new JSONArray(strJson);

			for (int i = 0; i < bankCards.length(); i++)
			{
				JSONObject bankCard = bankCards.getJSONObject(i);

				BankCard bank = new BankCard();
				String bankIcon = bankCard.getString("bank_icon");
				String bankName = bankCard.getString("bank_name");

				// id is the entry's index in the file and type holds bank_name, which is the same
				// field MyBankCardActivity matches a card's type against.
				bank.setId(i);
				bank.setBankIcon(bankIcon);
				bank.setType(bankName);

				this.bankCardArray.add(bank);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		ListView lvBankCards = findViewById(R.id.bank_list);
		BankCardAdapter adapter = new BankCardAdapter(this, android.R.layout.simple_list_item_1, this.bankCardArray);
		lvBankCards.setAdapter(adapter);
	}

	private class BankCardAdapter extends ArrayAdapter<BankCard>
	{
		public BankCardAdapter(Context context, int textViewResourceId, ArrayList<BankCard> items)
		{
			super(context, textViewResourceId, items);
			// Assigns the outer items field, which onBankCardClicked indexes.
			self.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.bank_element, null);
			}

			BankCard bankcard = items.get(position);

			if (bankcard != null)
			{
				TextView tvBankName = v.findViewById(R.id.bank_name);
				ImageView ivBankLogo = v.findViewById(R.id.bank_logo);

				// Looks up a drawable whose resource name equals the entry's bank_icon in this
				// app's package.
				int iconId = v.getResources().getIdentifier(bankcard.getBankIcon(), "drawable", self.getPackageName());
				ivBankLogo.setImageDrawable(v.getResources().getDrawable(iconId));
				tvBankName.setText(bankcard.getType());

				// The position tag is read back by onBankCardClicked.
				v.setTag(position);
			}

			return v;
		}
	}

	public void onBankCardClicked(View view) {
		// Parses the tag back to the row's position in items.
		Integer position = Integer.valueOf(view.getTag().toString());
		Logger.d(position);
		BankCard bankcard = items.get(position);
		EventBus.getDefault().post(bankcard);
		self.onBackPressed();
	}

	public void onButtonLeftClicked(View view)
	{
		super.onBackPressed();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		View v = getCurrentFocus();

		// Dispatch happens first; the focus captured before it decides whether the keyboard check
		// runs.
		boolean ret = super.dispatchTouchEvent(event);

		if (v instanceof EditText && getCurrentFocus() != null)
		{
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Same conversion as in MyBankCardActivity: raw coordinate minus the view's screen
			// position plus its left or top gives a parent coordinate to test against its bounds.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()))
			{
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		}

		return ret;
	}
}
