/*
 * Shows the user's open orders in a paged, pull-to-refresh list and lets each one be cancelled.
 * onCreate sets up the recycler view and its adapter, then starts a refresh. Refresh and load-more
 * both call getMoreData, and getOrdersCallback appends each answered page and moves the shared
 * page counter. A cancel tap in OrderViewHolder posts the Order on EventBus, which this activity
 * receives only between onStart and onStop. onMessageEvent asks DataStoreModel to cancel it and
 * removes the row once the server reports success.
 */
package com.vellevan.wallet.me.myorders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Order;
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
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

public class MyOrdersActivity extends BaseActivity implements RecyclerArrayAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private final String TAG = "MyOrdersActivity";
    private DataStoreModel dataStoreModel;
    private EasyRecyclerView recyclerView;
    private RecyclerArrayAdapter adapter;
    /**
     * Holds only the page being added; the orders callback clears it on every answer before
     * copying the new page in.
     */
    private List<Order> mData = new ArrayList<Order>();
    private MyOrdersActivity self = this;
    private View currentView;
    /**
     * Page 0 marks a fresh load. The orders callback then clears the adapter and moves page to 1;
     * each later page it gets raises page by one.
     */
    private int page = 0;
    /**
     * A page shorter than this is taken as the last one.
     */
    private static final int PAGE_LIMIT = 20;
    /**
     * Code 0 removes the row of mCancelled, the order the answer is for, which onMessageEvent's
     * request sets as the answer arrives. The server's "msg" is shown in either case.
     */
    private RestCallback cancelOrderCallback = new RestCallback() {
        @Override
        public void success(Object jsonStr, String s, List<Cookie> list) throws JSONException {

            JSONObject ob = JSON.parseObject(jsonStr.toString());
            Logger.d(ob);
            int code = ob.getIntValue("code");
            if (code == ResultCode.SUCCESS) {
                // The row is found where it is now; rows above it may have gone since it was bound.
                for (int i = 0; i < adapter.getCount(); i++) {
                    // Compares by identity, so only the very Order object the tap posted is
                    // removed, not an equal copy.
                    if (adapter.getItem(i) == mCancelled) {
                        adapter.remove(i);
                    }
                }
                Util.showMsg("", ob.getString("msg"), self);
            } else {
                Util.showMsg("", ob.getString("msg"), self);
            }
        }

        @Override
        public void error(String s) {
            Log.d(TAG, s);
            ToastUtils.showToast(self, "网络连接错误");
        }
    };
    private int mDataPosition;
    /** The order whose cancel answer is being handled. */
    private Order mCancelled;
    private RestCallback getOrdersCallback = new RestCallback() {
        @Override
        public void success(Object jsonStr, String s, List<Cookie> list) throws JSONException {
            JSONObject ob = JSON.parseObject(jsonStr.toString());
            Logger.d(ob);
            int code = ob.getIntValue("code");
            mData.clear();
            if (code == ResultCode.SUCCESS) {
                if (page == 0) {
                    adapter.clear();
                    page = 1;
                } else {
                    page++;
                }
                List<Order> data = JSON.parseArray(ob.getString("data"), Order.class);

                // For example, 13 orders in a page end paging, so the footer stops asking. Exactly
                // 20 leave it on, and the next request may come back empty.
                if (data.size() < PAGE_LIMIT) {
                    adapter.stopMore();
                }
                mData.addAll(data);
                adapter.addAll(mData);
            } else {
                // A non-success code adds nothing and shows the error footer; page stays as it
                // was, so a retry asks for the same page.
                ToastUtils.showToast(self, "解析错误");
                adapter.pauseMore();
            }
        }

        @Override
        public void error(String s) {
            Log.d(TAG, s);
            ToastUtils.showToast(self, "网络连接错误");
            // Shows the error footer (a tap asks again) and ends the spinners.
            adapter.pauseMore();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        dataStoreModel = DataStoreModel.getInstance(this);
        initPullToRefreshView();
    }

    private void initPullToRefreshView() {

        //RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));//设置布局管理器
        // The separator uses the seperatorBG color with sizes converted from dp;
        // setDrawLastItem(false) leaves no line under the last row.
        DividerDecoration itemDecoration = new DividerDecoration(ContextCompat.getColor(self, R.color.seperatorBG), Util.dip2px(this, 0.5F), Util.dip2px(this, 15), 0);
        itemDecoration.setDrawLastItem(false);
        recyclerView.addItemDecoration(itemDecoration);

        initRefresh();
    }

    private void initRefresh() {
        // Every row is built as an OrderViewHolder, which binds its order and posts it on a cancel
        // tap.
        recyclerView.setAdapterWithProgress(adapter = new RecyclerArrayAdapter(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new OrderViewHolder(parent);
            }
        });
        //监听事件
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Order item = (Order) adapter.getItem(position);
            }
        });
        // The view_more footer reports to this activity's onLoadMore.
        adapter.setMore(R.layout.view_more, this);
        //错误提示的监听,可以显示错误页面并处理点击事件
        adapter.setError(R.layout.view_error, new RecyclerArrayAdapter.OnErrorListener() {
            @Override
            public void onErrorShow() {
                // Both showing and tapping the error footer call resumeMore, with page unchanged
                // since the failed request.
                adapter.resumeMore();
            }

            @Override
            public void onErrorClick() {
                adapter.resumeMore();
            }
        });
        recyclerView.setRefreshListener(this);
        // Starts the first load at creation, with page reset to 0.
        onRefresh();
    }

    /**
     * Requests the current page; the callback raises page when the page arrives. Refresh asks for
     * 0 and the callback sets 1. Load-more then asks for 1 and its answer sets 2.
     */
    @Override
    public void onLoadMore() {
        //加载更多的监听
        getMoreData();
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the callback clear the adapter before adding, so a refresh replaces
        // the rows rather than appending a duplicate first page.
        page = 0;
        getMoreData();
    }

    private void getMoreData() {
        // The request carries page as it is now. currentPage instead reports the field when
        // called, which may have moved if another answer arrived in the meantime.
        dataStoreModel.getOrders(page, new PageAnswer(page, getOrdersCallback) {
            @Override
            protected int currentPage() {
                return page;
            }
        });
    }

    public void onButtonLeftClicked(View v) {
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so cancel taps are handled only then, and onStop
        // unregisters to match each register.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onMessageEvent(final Order order) {
        // Reads the adapter position OrderViewHolder stored at bind time; the removal on success
        // relies on the order object instead.
        mDataPosition = order.getDataPosition();
        Logger.d(mDataPosition);
        // Each answer is handled for its own order, so a second tap before the first answer
        // changes nothing for the first.
        dataStoreModel.cancelOrder(order.getSequence(), new RestCallback() {
            @Override
            public void success(Object jsonStr, String s, List<Cookie> list) throws JSONException {
                // Set just before delegating, so cancelOrderCallback sees the order this answer
                // belongs to even when other cancels are pending.
                mCancelled = order;
                cancelOrderCallback.success(jsonStr, s, list);
            }

            @Override
            public void error(String s) {
                // Failures leave mCancelled as it was and only report the network error.
                cancelOrderCallback.error(s);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        // Same rule as in the other screens: a finger lifting outside the text field that held
        // focus hides the keyboard.
        if (v instanceof EditText && getCurrentFocus() != null) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

}
