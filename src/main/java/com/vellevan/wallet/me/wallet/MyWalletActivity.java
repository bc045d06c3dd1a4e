/*
 * Shows the user's wallet balances. It displays a loading panel, requests balances through
 * DataStoreModel, stores the response's "data" object in that store, and then rebuilds mAllBalance
 * from the store's active and frozen lists before binding a new WalletAdapter. The deposit and
 * withdraw handlers that take a View first check verification and show a real-name prompt if it
 * fails; otherwise they set the currency and issuer in the store and switch screens. The
 * no-argument listener callbacks from WalletAdapter only show a "not supported" toast. The bill
 * link forwards this activity's intent to BillActivity.
 */
package com.vellevan.wallet.me.wallet;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import butterknife.OnClick;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Balance;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.network.ResultCode;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 我的钱包
 */
public class MyWalletActivity extends BaseActivity implements WalletAdapter.OnWalletListener{
	private DataStoreModel dataStoreModel;
	private String TAG = "MyWalletActivity";
	private MyWalletActivity self = this;
	private RecyclerView mRcBalanceView;
	private WalletAdapter mWalletAdapter;
	//所有账户的余额,数据混合（type = 0 激活，= 1 冻结）
	private List<Balance> mAllBalance = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet);

		dataStoreModel = DataStoreModel.getInstance(this);

		this.getBalances();
		initView();
	}
	private void initView()
	{
		mRcBalanceView = findViewById(R.id.activate_balance_view);
		mRcBalanceView.setLayoutManager(new LinearLayoutManager(self));
	}

	/**
	 * Each call binds a new adapter over the same mAllBalance list.
	 */
	private void refreshActiveRecyclerView() {
		mWalletAdapter = new WalletAdapter(self, mAllBalance, this);
		mRcBalanceView.setAdapter(mWalletAdapter);
	}

	public void onButtonLeftClicked(View view)
	{
		super.onBackPressed();
	}

	//切换至交易Record
	@OnClick(R.id.right_small_text)
	public void onBillBtnClick(View view){
		switchToBill();
	}
	private void switchToBill()
	{
		// Reuses the intent that started this activity, so its extras go along to BillActivity;
		// overridePendingTransition(0, 0) turns off the transition animation.
		Intent intent = getIntent();
		intent.setClass(self, BillActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	private void getBalances()
	{
		//显示loading
		findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

		dataStoreModel.getBalances(balancesCallback);
	}

	/**
	 * Every outcome hides the loading panel: success, a non-success code, a JSON error (including
	 * one from parsing obj itself), and a transport error.
	 */
	private RestCallback balancesCallback = new RestCallback()
	{
		@Override
		public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException
		{
			try
			{
				Logger.t("ttddd").i(obj.toString());
				final JSONObject ob = new JSONObject(obj.toString());

				//隐藏loading
				findViewById(R.id.loadingPanel).setVisibility(View.GONE);

				int code = ob.getInt("code");
				if (code == ResultCode.SUCCESS)
				{
					Logger.d(ob);
					JSONObject data = ob.getJSONObject("data");

					// The rows are built from the lists the store returns after this call, not
					// read directly from this response.
					dataStoreModel.setBalances(data);

					self.updateBalancesDisplay();
				}
				else
				{
					Util.showRespondError(ob, self);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();

				//隐藏loading
				findViewById(R.id.loadingPanel).setVisibility(View.GONE);

				Util.showExceptionError(e, self);
			}
		}

		@Override
        public void error(String message)
		{
			Log.d(TAG, message);

			//隐藏loading
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);

			ToastUtils.showToast(self, message);
		}
	};

	//update balances display
	private void updateBalancesDisplay()
	{
		mAllBalance.clear();
		ArrayList<Balance> newBalances = new ArrayList<>();
		ArrayList<Balance> activeBalances = dataStoreModel.getBalances();
		ArrayList<Balance> freezeBalances = dataStoreModel.getFrozenAccountBalances();
		// With no balances at all nothing is rebuilt, and the adapter keeps its old rows. Frozen
		// balances alone are shown.
		if (activeBalances.size() > 0 || freezeBalances.size() > 0) {	//如果有余额
			int i;
			for (i = 0; i < activeBalances.size(); i++) {	//所有激活账户余额
				// Titles and types are set on cloneNew copies, not on the objects the store
				// returned.
				Balance balance = activeBalances.get(i).cloneNew();
				// For example, two active and one frozen balance give the rows A1 (active title,
				// type 0), A2 (type 0), and F1 (frozen title, type 1).
				if (i == 0)
				{
					balance.setSuperTitle(getString(R.string.active_blance));
				}
				balance.setType(0);
				newBalances.add(balance);
			}
			// i is reset to 0, so the first frozen entry gets the frozen section title.
			for (i = 0; i < freezeBalances.size(); i++) {	//所有冻结账户余额
				Balance balance = freezeBalances.get(i).cloneNew();
				if (i == 0)
				{
					balance.setSuperTitle(getString(R.string.freeze_blance));
				}
				balance.setType(1);
				newBalances.add(balance);
			}
			mAllBalance.addAll(newBalances);
			refreshActiveRecyclerView();
		}
	}

	//如果用户没有激活，警告弹窗
	private void gotoRealNameActivity()
	{
		// Cancel only closes the dialog; the positive button opens real-name verification.
		AlertDialog.Builder builder = new AlertDialog.Builder(MyWalletActivity.this);
		builder.setTitle("账户未激活").setIcon(android.R.drawable.ic_dialog_alert).
				setNegativeButton("取消", null);
		builder.setMessage("请先实名认证，激活账户");
		builder.setPositiveButton("实名认证",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick (DialogInterface dialog,int which)
			{
				Util.switchToRealNameVerify(self);
			}
		});
		builder.show();
	}

	public void onCnyDepositClicked(View view)
	{
		// Unverified users get the prompt and the deposit screen is not opened.
		boolean verified = dataStoreModel.isVerified();
		if(!verified){
			gotoRealNameActivity();
			return ;
		}
		Resources res =  getResources();
		// The currency and issuer are stored before switching, then Util.switchToDeposit opens the
		// next screen.
		dataStoreModel.setDepositCurrency(res.getString(R.string.cny));
		dataStoreModel.setDepositIssuer("jGa9J9TkqtBcUoHe2zqhVFFbgUVED6o9or");

		Util.switchToDeposit(this);
	}

	public void onCnyWithdrawClicked(View view)
	{
		boolean verified = dataStoreModel.isVerified();
		if(!verified){
			gotoRealNameActivity();
			return ;
		}
		Resources res =  getResources();
		// Mirrors the deposit path, but sets the store's withdraw fields.
		dataStoreModel.setWithdrawCurrency(res.getString(R.string.cny));
		dataStoreModel.setWithdrawIssuer("jGa9J9TkqtBcUoHe2zqhVFFbgUVED6o9or");

		Util.switchToWithdraw(this);
	}

	//暂时不支持提现
	@Override
	public void onCnyWithdrawClicked() {
		ToastUtils.showToast(this,"暂时不支持提现");
	}

	//暂时不支持充值
	@Override
	public void onCnyDepositClicked() {
		ToastUtils.showToast(this,"暂时不支持充值");
	}

}
