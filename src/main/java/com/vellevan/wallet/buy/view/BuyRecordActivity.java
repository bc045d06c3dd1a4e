/*
 * Lists the user's purchase records page by page, with pull-to-refresh, a load-more footer and a
 * tap that opens a record's detail. It pages the same way as the buy screen: the recycler view's
 * tag holds the page, onRefresh sets it to 0, onLoadMore adds one, onError steps a failed later
 * page back, and onRecordsBack replaces the rows on page 0 and appends them otherwise. Here
 * onError also pauses the footer, and noMoreData only stops it. The presenter is attached in
 * onCreate and detached in onDestroy.
 */
package com.vellevan.wallet.buy.view;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import butterknife.BindView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.buy.presenter.BuyRecordPresenter;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.BuyRecord;
import com.vellevan.wallet.model.RecordDetail;
import com.vellevan.wallet.navigator.RecordDetailNavigator;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.RequestError;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.List;

/**
 *  购买记录
 */
public class BuyRecordActivity extends BaseActivity implements RecordView,
        RecyclerArrayAdapter.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener,
        RecyclerArrayAdapter.OnErrorListener,
        RecyclerArrayAdapter.OnItemClickListener{

    @BindView(R.id.recycler_view)
    EasyRecyclerView recyclerView;
    private BuyRecordPresenter presenter;
    private RecyclerArrayAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews calls onRefresh, which calls the presenter, so the presenter must exist before
        // initViews runs.
        presenter = new BuyRecordPresenter();
        presenter.attachView(this);
        setContentView(R.layout.activity_buy_record);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider has 15dp padding on each side, and no line is drawn under the last row.
        DividerDecoration itemDecoration = new DividerDecoration(ContextCompat.getColor(this, R.color.seperatorBG), Util.dip2px(this, 0.3f), Util.dip2px(this, 15), Util.dip2px(this, 15));//color & height & left padding & right padding
        itemDecoration.setDrawLastItem(false);
        recyclerView.addItemDecoration(itemDecoration);

        // Every row is bound by a BuyRecordViewHolder.
        mAdapter = new RecyclerArrayAdapter(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new BuyRecordViewHolder(parent);
            }
        };
        recyclerView.setAdapterWithProgress(mAdapter);
        mAdapter.setOnItemClickListener(this);

        // The more footer calls onLoadMore, the no-more footer has no listener, and the error
        // footer reports to onErrorShow and onErrorClick.
        mAdapter.setMore(R.layout.view_more, this);
        mAdapter.setNoMore(R.layout.view_nomore, null);
        mAdapter.setError(R.layout.view_error, this);

        recyclerView.setRefreshListener(this);

        // The tag is seeded with the Integer 0 so getPageIndex can unbox it.
        recyclerView.setTag(0);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The page is reset to 0 before the query, so onRecordsBack clears the old rows when the
        // results arrive.
        recyclerView.setTag(0);
        presenter.queryBuyRecords();
    }

    @Override
    public void onErrorShow() {
        // Both error callbacks call resumeMore, which lets the footer load again after the pause
        // set in onError.
        mAdapter.resumeMore();
    }

    @Override
    public void onErrorClick() {
        mAdapter.resumeMore();
    }

    @Override
    public void onItemClick(int position) {
        // Only BuyRecord lists are added to the adapter, so the cast holds; the record is passed
        // to RecordDetailNavigator.
        BuyRecord buyRecord = (BuyRecord) mAdapter.getItem(position);
        new RecordDetailNavigator(this)
                .setParameter(buyRecord)
                .navigate();
    }

    @Override
    public void onLoadMore() {
        // For example, tag 1 becomes 2 before queryBuyRecords, so page 2 is the one being loaded.
        int page = getPageIndex();
        page++;
        recyclerView.setTag(page);
        presenter.queryBuyRecords();
    }

    @Override
    public int getPageIndex() {
        // A null tag reads as page 0, and any other tag is unboxed from Integer.
        return recyclerView.getTag() != null ? (int) (recyclerView.getTag()) : 0;
    }

    @Override
    public void onRecordsBack(List<BuyRecord> records) {
        // On page 0 the old rows are dropped, and on later pages the records are appended.
        if (getPageIndex() == 0) {
            mAdapter.clear();
        }
        mAdapter.addAll(records);
    }

    @Override
    public void onError(RequestError error) {
        // A failed next page is stepped back, and the error footer asks for it again on a tap.
        if (getPageIndex() > 0) {
            recyclerView.setTag(getPageIndex() - 1);
            mAdapter.pauseMore();
        }
        super.onError(error);
    }

    /**
     * RecordView requires this callback; this screen does nothing with it.
     */
    @Override
    public void onRecordsDetailInfoBack(RecordDetail recordDetail) {

    }

    @Override
    public void noMoreData() {
        // Only stopMore is called here, with no pauseMore before it as on the buy screen.
        mAdapter.stopMore();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }
}
