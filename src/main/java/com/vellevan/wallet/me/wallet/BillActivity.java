/*
 * Lists bills from DataStoreModel.getBills page by page, with pull-to-refresh and a load-more
 * footer, and opens BillDetailActivity for a tapped row. onRefresh and onLoadMore both go through
 * getTransactions, and one shared callback handles every response. On success it empties the list
 * when the page counter is 0, stops paging when fewer than PAGE_LIMIT bills arrive, and appends
 * the parsed Bill objects. On failure it steps the counter back so the next load asks again for
 * the page that failed.
 */
package com.vellevan.wallet.me.wallet;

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
import com.vellevan.wallet.model.Bill;
import com.vellevan.wallet.network.DataStoreModel;
import com.vellevan.wallet.network.ResultCode;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.restapi.RestCallback;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;

public class BillActivity extends BaseActivity implements RecyclerArrayAdapter.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = "BillActivity";
    /**
     * Only used to detect the last page and not sent with the request, so a full page keeps paging
     * on and an empty next page (0 < 20) then ends the list.
     */
    private final static int PAGE_LIMIT = 20;

    private BillActivity self = this;

    private EasyRecyclerView recyclerView;
    private RecyclerArrayAdapter adapter;
    // 获取所有的交易记录
    private List<Bill> mAllTransaction = new ArrayList<>();
    private DataStoreModel dataStoreModel;

    /**
     * Page number for the next request; 0 means the next successful response replaces the list
     * instead of appending to it.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        dataStoreModel = DataStoreModel.getInstance(this);

        //Init recycler view of elements
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerDecoration itemDecoration = new DividerDecoration(ContextCompat.getColor(self, R.color.seperatorBG), Util.dip2px(this, 0.5f), Util.dip2px(this, 15), 0);
        itemDecoration.setDrawLastItem(false);
        recyclerView.addItemDecoration(itemDecoration);
        initRefresh();
    }


    private void initRefresh() {
        recyclerView.setAdapterWithProgress(adapter = new RecyclerArrayAdapter<Bill>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new BillViewHolder(parent);
            }
        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reuses this activity's own launching intent, retargeted to the detail screen, so
                // its extras travel along with the Bill put under the key "item" that
                // BillDetailActivity reads.
                Bill item = (Bill) adapter.getItem(position);
                Intent intent = BillActivity.this.getIntent();
                intent.setClass(self, BillDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", item);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        // Showing the error footer again, or tapping it or the no-more footer, calls resumeMore,
        // which re-arms loading. Showing the no-more footer leaves the list ended.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore, new RecyclerArrayAdapter.OnNoMoreListener() {
            @Override
            public void onNoMoreShow() {
            }

            @Override
            public void onNoMoreClick() {
                adapter.resumeMore();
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
        // Starts the first load through the refresh path, so page 0 is requested.
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Requests the current page, then advances the counter. Example: after a refresh succeeds,
        // page is 1; the first load-more asks for page 1 and leaves page at 2, and the next asks
        // for 2 and leaves 3.
        getTransactions();
        page++;
    }

    @Override
    public void onRefresh() {
        page = 0;
        getTransactions();
    }

    private void getTransactions() {
        dataStoreModel.getBills(page,callback);
    }

    private RestCallback callback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            JSONObject ob = JSON.parseObject(obj.toString());
            Logger.d(ob);
            int code = ob.getIntValue("code");
            // A non-zero code is a failed load, as in error below.
            if (code == ResultCode.SUCCESS) {
                // A page 0 response replaces the list; moving page to 1 makes the first load-more
                // ask for page 1.
                if (page == 0) {
                    adapter.clear();
                    page = 1;
                }
                JSONArray data = ob.getJSONArray("data");
                // A short page means there is no more data; stopMore is called while this page is
                // still appended below.
                if (data.size() < PAGE_LIMIT) {
                    adapter.stopMore();
                }
                setTransactionList(data);
            } else {
                error(obj.toString());
            }
        }

        /** Shows the error footer (a tap retries) and steps page back to the page that failed. */
        @Override
        public void error(String message) {
            Log.d(TAG, message);
            if (page > 0) {
                // Example: a load-more for page 2 leaves page at 3; on failure it goes back to 2,
                // so the retry asks for page 2. A failed refresh keeps page at 0.
                page--;
            }
            adapter.pauseMore();
        }
    };

    private void setTransactionList(JSONArray dataArray) {
        // The field is emptied first, so it holds only the latest page; earlier pages stay in the
        // adapter, which addAll appends to.
        mAllTransaction.clear();
        for (int i = 0; i < dataArray.size(); i++) {
            mAllTransaction.add(dataArray.getObject(i, Bill.class));
        }
        adapter.addAll(mAllTransaction);
    }


    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }

}
