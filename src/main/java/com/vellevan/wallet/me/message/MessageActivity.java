/*
 * Shows the user's messages as a paged list with pull-to-refresh and a load-more footer, and opens
 * a detail screen when a row is tapped. onCreate sets up the list and calls initRefresh, which
 * builds the adapter, wires its footers and starts the first refresh. onRefresh and onLoadMore
 * both go through getMessage. The shared callback then updates the page counter and the adapter,
 * so the page field and the adapter are state that the request and reply paths share. A reply
 * shorter than PAGE_LIMIT ends paging.
 */
package com.vellevan.wallet.me.message;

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
import com.vellevan.wallet.model.Message;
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

public class MessageActivity extends BaseActivity implements RecyclerArrayAdapter.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = MessageActivity.class.getSimpleName();
    /**
     * Expected page size; a reply with fewer rows than this is treated as the last page.
     */
    private static final int PAGE_LIMIT = 10;

    private MessageActivity self = this;
    private EasyRecyclerView recyclerView;
    private List<Message> mDataArray = new ArrayList<>();
    private DataStoreModel dataStoreModel;
    private RecyclerArrayAdapter adapter;

    /**
     * Page to request next. Refresh sends 0, and the first successful reply moves it to 1; each
     * later successful page raises it by one.
     */
    private int page  = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        dataStoreModel = DataStoreModel.getInstance(this);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerDecoration itemDecoration = new DividerDecoration(ContextCompat.getColor(self,R.color.seperatorBG), Util.dip2px(this,0.5f),Util.dip2px(this,40f),0);
        itemDecoration.setDrawLastItem(false);
        recyclerView.addItemDecoration(itemDecoration);

        initRefresh();
    }

    private void initRefresh() {
        // setAdapterWithProgress shows the progress view until the adapter gets data, and each row
        // is a MessageViewHolder.
        recyclerView.setAdapterWithProgress(adapter = new RecyclerArrayAdapter<Message>(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new MessageViewHolder(parent);
            }

        });
        adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Message item = (Message)adapter.getItem(position);
                Logger.d(item.toString());
                // Reuses this activity's own launch Intent and changes only its target class, so
                // any extras it already carried go to the detail screen along with the "item"
                // Message.
                Intent intent = MessageActivity.this.getIntent();
                intent.setClass(self, MessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("item",item);
                intent.putExtras(bundle);
                MessageActivity.this.startActivity(intent);
                // Zero animation ids turn off the screen transition.
                overridePendingTransition(0,0);
            }
        });
        // When the list reaches the more footer, the adapter calls onLoadMore on this activity.
        adapter.setMore(R.layout.view_more, this);
        adapter.setNoMore(R.layout.view_nomore, new RecyclerArrayAdapter.OnNoMoreListener() {
            @Override
            public void onNoMoreShow() {
                adapter.resumeMore();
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
        // A pull-down gesture calls onRefresh; the direct call below loads the first page as soon
        // as the screen is built.
        recyclerView.setRefreshListener(this);
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // page is raised when the page arrives, so a failed page is asked for again.
        getMessage();
    }

    @Override
    public void onRefresh() {
        // Goes back to the first page; the reply clears the old rows before adding the new ones.
        page = 0;
        getMessage();
    }

    private void getMessage(){
        // The constructor gets the page number as it is now, while currentPage reads the field
        // each time it is called, so it sees any change made after the request went out.
        dataStoreModel.getMessage("all", page, new PageAnswer(page, callback) {
            @Override
            protected int currentPage() {
                return page;
            }
        });
    }

    /**
     * Built when the activity object is constructed, before onCreate; its replies touch the
     * adapter, which exists once initRefresh has run.
     */
    private RestCallback callback = new RestCallback() {
        @Override
        public void success(Object obj, String requestName, List<Cookie> cookieJar) throws JSONException {
            // A code of 0 means success. Any other code shows a toast and the error footer and
            // leaves the list unchanged.
            JSONObject ob = JSON.parseObject(obj.toString());
            Logger.d(ob);
            int code = ob.getIntValue("code");
            if (ResultCode.SUCCESS == code){
                // Page 0 marks a refresh reply, so the old rows are dropped before the new ones
                // are added.
                if (page == 0){
                    adapter.clear();
                    page = 1;
                } else {
                    page++;
                }
                JSONArray data = ob.getJSONArray("data");
                // Example: with PAGE_LIMIT 10, a reply of 10 rows keeps load-more on, while a
                // reply of 7 rows stops it and shows the no-more footer.
                if (data.size() < PAGE_LIMIT){
                    adapter.stopMore();
                }
                Logger.d(data);
                setMessageList(data);
            }else{
                ToastUtils.showToast(self, "解析错误");
                adapter.pauseMore();
            }
        }

        @Override
        public void error(String message) {
            Log.d(TAG,message);
            ToastUtils.showToast(self,"网络连接错误");
            // Shows the error footer (a tap asks again) and ends the spinners.
            adapter.pauseMore();
        }
    };

    private void setMessageList(JSONArray dataArray) {
        mDataArray.clear();
        // fastjson turns the array into Message objects, and addAll appends them after the rows
        // already in the adapter; clearing for a refresh happens in the callback.
        List<Message> messages = JSON.parseArray(dataArray.toJSONString(),Message.class);
        adapter.addAll(messages);
    }

    /**
     * Bound to the layout's back button; it acts like the system back key.
     */
    public void onButtonLeftClicked(View view) {
        super.onBackPressed();
    }
}
