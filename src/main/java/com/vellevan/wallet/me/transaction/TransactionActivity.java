/*
 * Shows the account's transactions as a paged list with pull-to-refresh and load-more on scroll. A
 * refresh resets page to 0, and both paths go through getTransactions, which asks the shared data
 * model for the current page. The shared callback clears the rows when page is still 0 and moves
 * page forward. It also stops load-more once a page has fewer than ten rows, and turns each row
 * into the model class named by its type. Tapping a row opens the detail screen with that item.
 */
package com.vellevan.wallet.me.transaction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.transaction.Failed;
import com.vellevan.wallet.model.transaction.Offercancel;
import com.vellevan.wallet.model.transaction.Offereffect;
import com.vellevan.wallet.model.transaction.Offernew;
import com.vellevan.wallet.model.transaction.Sent;
import com.vellevan.wallet.model.transaction.Transactions;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.network.PageAnswer;
import com.vellevan.wallet.utils.Util;
import com.vellevan.wallet.network.ResultCode;
import com.garvevex.lib.network.restapi.RestCallback;
import com.garvevex.lib.util.ToastUtils;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;

public class TransactionActivity extends BaseActivity implements
		RecyclerArrayAdapter.OnLoadMoreListener,
		SwipeRefreshLayout.OnRefreshListener {

	private final String TAG = "TransactionActivity";
	private TransactionActivity self = this;
	private DataStoreModel dataStoreModel;
	/**
	 * A scratch list refilled for each response: it holds only the latest page's rows before they
	 * are appended to the adapter.
	 */
	private List<Transactions> mAllTransaction = new ArrayList<>();
	private EasyRecyclerView recyclerView;
	private RecyclerArrayAdapter adapter;
    /**
     * A page shorter than this is taken as the last one.
     */
    private static final int PAGE_LIMIT = 10;
	/**
	 * Page to request next. A refresh requests 0, and the first successful response sets it to 1;
	 * each later successful page raises it by one.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction);
		dataStoreModel = DataStoreModel.getInstance(this);
		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		DividerDecoration itemDecoration = new DividerDecoration(ContextCompat.getColor(self, R.color.seperatorBG), Util.dip2px(this, 0.5f), Util.dip2px(this, 15), 0);
		itemDecoration.setDrawLastItem(false);
		recyclerView.addItemDecoration(itemDecoration);
		initRefresh();
	}

	private void initRefresh() {
		recyclerView.setAdapterWithProgress(adapter = new RecyclerArrayAdapter<Transactions>(this) {
			@Override
			public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
				return new TransactionViewHolder(parent);
			}
		});
		adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				Transactions item = (Transactions) adapter.getItem(position);
				// The detail screen gets this screen's own intent retargeted, with the tapped row
				// added as the serializable extra item.
				Intent intent = TransactionActivity.this.getIntent();
				intent.setClass(self,TransactionsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("item",item);
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(0, 0);
			}
		});
		// The adapter calls onLoadMore when the more footer is reached; the no-more footer does
		// nothing on show or click.
		adapter.setMore(R.layout.view_more, this);
		adapter.setNoMore(R.layout.view_nomore, new RecyclerArrayAdapter.OnNoMoreListener() {
			@Override
			public void onNoMoreShow() {
			}
			@Override
			public void onNoMoreClick() {
			}
		});
		adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
			@Override
			public void onErrorShow() {
				adapter.resumeMore();
			}
			@Override
			public void onErrorClick() {
				adapter.resumeMore();
			}
		});
		recyclerView.setRefreshListener(this);
		// The first load starts as soon as the list is set up.
		onRefresh();
	}

	@Override
	public void onLoadMore() {
		// page is raised when the page arrives, so a failed page is asked for again.
		getTransactions();
	}

	@Override
	public void onRefresh() {
		page = 0;
		getTransactions();
	}

	private void getTransactions() {
		// The constructor gets page as it is when the request is made, while the currentPage
		// override reads the field at the time it is called.
		dataStoreModel.getTransactions("all", "all", page, new PageAnswer(page, callback) {
			@Override
			protected int currentPage() {
				return page;
			}
		});
	}

	private RestCallback callback = new RestCallback() {
		@Override
		public void success(Object obj, String requestname,List<Cookie> cookieJar) throws JSONException {
			JSONObject ob = JSON.parseObject(obj.toString());
			Logger.d(ob);
			int code = ob.getIntValue("code");
			if (code == ResultCode.SUCCESS) {
				// Page 0 is a refresh: the old rows go.
				if (page == 0) {
					adapter.clear();
					page = 1;
				} else {
					page++;
				}
				JSONArray data = ob.getJSONArray("data");
				// Example with 25 rows in all: the refresh returns 10 and page becomes 1. The next
				// two loads return 10 and 5, page becomes 2 and then 3, and the 5 stops load-more.
				// If the last page holds exactly 10, one more load returning 0 rows is needed to
				// stop.
				if (data.size() < PAGE_LIMIT){
					adapter.stopMore();
				}
				setTransactionList(data);
			} else {
				ToastUtils.showToast(self, "解析错误");
				// A non-success code leaves page unchanged and pauses load-more, so the same page
				// is asked for again.
				adapter.pauseMore();
			}
		}

		@Override
		public void error(String message) {
			Log.d(TAG, message);
			ToastUtils.showToast(self, "网络连接错误");
			// Shows the error footer (a tap asks again) and ends the spinners.
			adapter.pauseMore();
		}
	};

	private void setTransactionList(JSONArray dataArray) {
		mAllTransaction.clear();
		List<Offernew> mOfferNew = new ArrayList<>();
		for (int i = 0; i < dataArray.size(); i++) {
			// Each row is first read as the base class only to get its type, then read again as
			// the concrete class. Types not listed are dropped, and received rows use the Sent
			// class.
			Transactions object = dataArray.getObject(i, Transactions.class);
			String type = object.getType();
			Logger.d(type);
			switch (type) {
			case "sent":
				Sent sent = dataArray.getObject(i, Sent.class);
				mAllTransaction.add(sent);
				break;
			case "received":
				Sent received = dataArray.getObject(i, Sent.class);
				mAllTransaction.add(received);
				break;
			case "offernew":
				Offernew offernew = dataArray.getObject(i, Offernew.class);
				mAllTransaction.add(offernew);
				break;
			case "offercancel":
				Offercancel offercancel = dataArray.getObject(i,Offercancel.class);
				mAllTransaction.add(offercancel);
				break;
			case "offereffect":
				Offereffect offereffect = dataArray.getObject(i,Offereffect.class);
				mAllTransaction.add(offereffect);
				break;
			case "failed":
				Failed failed = dataArray.getObject(i, Failed.class);
				mAllTransaction.add(failed);
				break;
			}
		}
		// Appends and never replaces; earlier rows go only through the clear on a refresh.
		adapter.addAll(mAllTransaction);
	}

	public void onButtonLeftClicked(View view) {
		super.onBackPressed();
	}

}
