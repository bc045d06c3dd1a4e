/*
 * Shows the user's bound bank cards, fetched from the server through DataStoreModel, and lets the
 * user either pick one or delete one. getBankList sends the request, and getBankListCallback
 * parses the "data" array into BankCard objects and hands them to updateBankList, which refills
 * obBankCardList and binds a fresh BankCardAdapter. Each row and its delete button carry their
 * position as a tag, and the click handlers read that tag to index items. Picking a card posts it
 * on EventBus and closes the screen. Deleting a card reloads the list once the server confirms.
 * Bank icons come from the bundled bank_cards JSON, which is parsed on first lookup and cached in
 * jsonBankCardTemplates.
 */
package com.vellevan.wallet.me.wallet;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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

import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.BankCard;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 我绑定的银行卡
 */
public class MyBankCardActivity extends BaseActivity
{
	/**
	 * Taken from DataStoreModel.getInstance in onCreate before any fetch, and read again by
	 * onResume and the delete handler.
	 */
	private DataStoreModel dataStoreModel;
	private String TAG = "MyBankCardActivity";
	private MyBankCardActivity self = this;

	/**
	 * List the adapter shows; it is cleared and refilled in place, so items, which points at this
	 * same instance, sees every refresh.
	 */
	ArrayList<BankCard> obBankCardList = new ArrayList<BankCard>();
	private ListView mLvMyBankCardList;
	private BankCardAdapter mAdapter;
	/**
	 * Set by BankCardAdapter's constructor to the list it is given, so it stays null until the
	 * first successful fetch; the click handlers index it with row tags.
	 */
	private ArrayList<BankCard> items;
	/**
	 * Parsed bank_cards templates, shared by both template lookups and loaded by whichever runs
	 * first.
	 */
	JSONArray jsonBankCardTemplates = null;
	/**
	 * Position of the card last tapped.
	 */
	private int mPositio;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bank_card);

		dataStoreModel = DataStoreModel.getInstance(this);

		this.init();
		this.getBankList();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The flag is cleared before the reload, so one change in the store causes only one
		// refetch.
		if (dataStoreModel.isMyBankCardsUpdated())
		{
			dataStoreModel.setMyBankCardsUpdated(false);

			this.getBankList();
		}
	}

	private void init()
	{
	}

	@OnClick(R.id.buttonOnTheRight)
	public void onAddBankCardClicked(View view)
    {
        Util.switchToAddBankCard(this);
    }

	public void onButtonLeftClicked(View view)
	{
		super.onBackPressed();
	}
	private void getBankList()
	{
		dataStoreModel.getBankList(getBankListCallback);
	}
	/**
	 * Reads a boolean "success" field and the "data" field as a JSON array string; a missing field
	 * raises a JSONException, which is reported through Util.showExceptionError.
	 */
	private RestCallback getBankListCallback = new RestCallback()
	{
		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException
		{
			try
			{
				JSONObject ob = new JSONObject(obj.toString());
				Log.d(TAG, "getBankListCallback " + obj.toString());
				boolean success = ob.getBoolean("success");
				if (success)
				{
					// fastjson maps each array element onto a BankCard.
					List<BankCard> data = JSON.parseArray(ob.getString("data"), BankCard.class);
					updateBankList(data);
				}
				else
				{
					Util.showRespondError(ob, self);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Util.showExceptionError(e, self);
			}
		}

		@Override
        public void error(String message)
		{
			Log.d(TAG, message);
			ToastUtils.showToast(self, message);
		}
	};

	//动态加载列表布局文件视图
	@SuppressWarnings("deprecation")
	private void updateBankList(List<BankCard> data)
	{
		// Clearing and adding into the existing list keeps the instance that items refers to.
		obBankCardList.clear();
		obBankCardList.addAll(data);

		//添加bankcard icon
		Util.setBankListIcons((ArrayList<BankCard>)data, self);

		mLvMyBankCardList = findViewById(R.id.my_bank_card_list);
		if (obBankCardList.size() > 0)
        {
            mLvMyBankCardList.setVisibility(View.VISIBLE);
        }
		else
        {
            mLvMyBankCardList.setVisibility(View.GONE);
        }
		// A new adapter is made on each fetch, and its constructor repoints items at
		// obBankCardList.
		mAdapter = new BankCardAdapter(this, android.R.layout.simple_list_item_1, obBankCardList);
		mLvMyBankCardList.setAdapter(mAdapter);
	}

	/**
	 * Fills my_bank_card_element rows from items, reusing convertView when one is passed in.
	 */
	private class BankCardAdapter extends ArrayAdapter<BankCard>
	{
		public BankCardAdapter(Context context, int textViewResourceId, ArrayList<BankCard> items)
		{
			super(context, textViewResourceId, items);
			self.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;

			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.my_bank_card_element, null);
			}

			BankCard bankcard = items.get(position);

			// For a null card the reused view keeps whatever the earlier row put in it.
			if (bankcard != null)
			{
				ImageView ivBankIcon = v.findViewById(R.id.bank_logo);
				TextView tvBankName = v.findViewById(R.id.bank_name);

				TextView tvCardNumber = v.findViewById(R.id.card_number);
				TextView tvCard_branch = v.findViewById(R.id.card_branch);
				ImageView delete = v.findViewById(R.id.cell_delete);
				tvCard_branch.setText(bankcard.getAddress());
				tvCardNumber.setText(bankcard.getAccount());

				String bankName = bankcard.getType();

				tvBankName.setText(bankName);

				// The icon comes from the bundled template whose bank_name equals the card's type; a
				// type with no template gets none. On a JSONException a recycled row keeps its
				// previous icon.
				JSONObject object = getBankCardTemplateByName(bankName);
				try
				{
					String bankIcon = object == null ? "" : object.getString("bank_icon");
					int iconId = v.getResources().getIdentifier(bankIcon, "drawable", self.getPackageName());
					ivBankIcon.setImageDrawable(iconId == 0 ? null : v.getResources().getDrawable(iconId));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// The row tag serves onMyBankCardClicked and the delete-button tag serves
				// onDeleteBankClicked; both are read back as position through toString.
				v.setTag(position);
				delete.setTag(position);
			}

			return v;
		}
	}
	//选中银行卡后通过EventBus发送并返回
	public void onMyBankCardClicked(View view) {
		// The tag holds the row's position at bind time, which indexes the same items list the
		// adapter showed.
		mPositio = Integer.valueOf(view.getTag().toString());
		Logger.d(mPositio);
		BankCard bankcard = items.get(mPositio);
		EventBus.getDefault().post(bankcard);
		self.onBackPressed();
	}
	public void onDeleteBankClicked(View view) {
		mPositio = Integer.valueOf(view.getTag().toString());
		Logger.d(mPositio);
		BankCard bankcard = items.get(mPositio);
		// Concatenating with an empty string gives removeBankCard a String.
		String account = "" + bankcard.getAccount();
		dataStoreModel.removeBankCard(account, deleteBankCallback);
	}
	/**
	 * Unlike the list callback, this one tests an integer "code" against ResultCode.SUCCESS.
	 */
	private RestCallback deleteBankCallback = new RestCallback()
	{
		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
			try
			{
				JSONObject ob = new JSONObject(obj.toString());
				Logger.d( ob);
				int code = ob.getInt("code");
				if (code == ResultCode.SUCCESS)
				{
					// Loads the list again, so the card gone is the one the server removed, even when
					// another card's delete was tapped before this answer.
					getBankList();
				}
				else
				{
					Util.showRespondError(ob, self);
				}
			}
			catch (JSONException e)
			{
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
	/**
	 * Get bank card template matched by bank icon.
	 */
	private
	JSONObject
	getBankCardTemplateByIcon(String iconName)
	{
		// Returns the first template whose bank_icon equals iconName; a null name, no match, or a
		// parse error gives null.
		try
		{
			if (this.jsonBankCardTemplates == null)
			{
				String strJson = Util.readJsonResourceFile(R.raw.bank_cards, self);
				this.jsonBankCardTemplates = new JSONArray(strJson);
			}

			for(int i=0; i<jsonBankCardTemplates.length(); i++){
				JSONObject jsonObject=jsonBankCardTemplates.getJSONObject(i);
				if (iconName != null && iconName.equals(jsonObject.getString("bank_icon")))
				{
					return jsonObject;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Same as the icon lookup but matches bank_name. If parsing throws, the cache field stays
	 * null, so the next call tries to load it again.
	 */
	private
	JSONObject
	getBankCardTemplateByName(String bankName)
	{
		try
		{
			if (this.jsonBankCardTemplates == null)
			{
				String strJson = Util.readJsonResourceFile(R.raw.bank_cards, self);
				this.jsonBankCardTemplates = new JSONArray(strJson);
			}

			for(int i=0; i<jsonBankCardTemplates.length(); i++){
				JSONObject jsonObject=jsonBankCardTemplates.getJSONObject(i);
				if (bankName != null && bankName.equals(jsonObject.getString("bank_name")))
				{
					return jsonObject;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Focus is captured before dispatch, so the keyboard is only considered when an EditText
		// already had focus when the touch arrived.
		View v = getCurrentFocus();

		boolean ret = super.dispatchTouchEvent(event);

		if (v instanceof EditText && getCurrentFocus() != null)
		{
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Turns screen coordinates into the parent's coordinates. For example, with the view
			// at left 20 in its parent and at screen x 100, a raw x of 150 gives 150 + 20 − 100 =
			// 70, which is then tested against getLeft and getRight.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			// The keyboard is hidden only when the finger lifts outside the focused view's bounds.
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
