/*
 * Shows the paged product list for buying points, with pull-to-refresh, a load-more footer and a
 * tap that opens a product's detail. The current page number is kept in the recycler view's tag:
 * onRefresh sets it to 0, onLoadMore adds one, and onError steps it back after a failed later
 * page, and getPageIndex reads it. Pages arrive through onProductListBack, which replaces the rows
 * on page 0 and appends them otherwise. noMoreData and dismissLoading pause or stop the footer,
 * and the error callbacks start it again. The presenter is attached in onCreate and detached in
 * onDestroy.
 */
package com.vellevan.wallet.buy.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.vellevan.wallet.R;
import com.vellevan.wallet.buy.presenter.BuyPresenter;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.Product;
import com.vellevan.wallet.navigator.ProductDetailNavigator;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.network.RequestError;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

import java.util.List;

/**
 *  购买积分界面
 */
public class BuyActivity extends BaseActivity implements BuyView,
        RecyclerArrayAdapter.OnLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener,
        RecyclerArrayAdapter.OnErrorListener,
        RecyclerArrayAdapter.OnItemClickListener{

    @BindView(R.id.recycler_view)
    EasyRecyclerView recyclerView;
    BuyPresenter presenter;
    private RecyclerArrayAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews ends by calling onRefresh, which uses the presenter, so the presenter has to
        // be created and attached before initViews runs.
        presenter = new BuyPresenter();
        presenter.attachView(this);
        setContentView(R.layout.activity_buy);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle(R.string.buy_center);
        mViewHelper.gone(R.id.left_button);
        mViewHelper.setImage(R.id.buyActivity, R.drawable.buy_activated);
        mViewHelper.setTextColor(R.id.buy_text, R.color.blue_v2);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider is 0.3dp thick, with 10dp padding on the left and none on the right;
        // setDrawLastItem(false) leaves no line under the final row.
        DividerDecoration itemDecoration = new DividerDecoration(ContextCompat.getColor(this, R.color.seperatorBG), Util.dip2px(this, 0.3f), Util.dip2px(this, 10), 0);//color & height & padding
        itemDecoration.setDrawLastItem(false);
        recyclerView.addItemDecoration(itemDecoration);

        // Every row is built as a ProduceViewHolder, whatever the viewType.
        mAdapter = new RecyclerArrayAdapter(this) {
            @Override
            public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
                return new ProduceViewHolder(parent);
            }
        };
        recyclerView.setAdapterWithProgress(mAdapter);
        mAdapter.setOnItemClickListener(this);

        // The view_more footer calls onLoadMore when it is reached, view_nomore has no listener,
        // and view_error reports to onErrorShow and onErrorClick.
        mAdapter.setMore(R.layout.view_more, this);
        mAdapter.setNoMore(R.layout.view_nomore, null);
        mAdapter.setError(R.layout.view_error, this);

        recyclerView.setRefreshListener(this);

        // The tag starts as the Integer 0, so getPageIndex can unbox it before the first load.
        recyclerView.setTag(0);
        onRefresh();
    }

    /**
     * Switching to the account or payment screen calls finish(), so Back does not return here,
     * while the record screen opens on top of this one.
     */
    @OnClick(R.id.account)
    protected void onMeClick() {
        Util.switchToMyAccount(this);
        finish();
    }

    @OnClick(R.id.pay)
    protected void onPayClick(){
        Util.switchToPayment(this);
        finish();
    }

    @OnClick(R.id.right_small_text)
    protected void onRecordClick() {
        startActivity(new Intent(this, BuyRecordActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public int getPageIndex() {
        // The tag is an Object, so the cast unboxes the Integer; a null tag counts as page 0.
        return recyclerView.getTag() != null ? (int) (recyclerView.getTag()) : 0;
    }

    @Override
    public void onProductListBack(List<Product> products) {
        // Page 0 means a refresh, so old rows are cleared first. For example, a refresh sets the
        // tag to 0 and the rows are replaced; a later load sets it to 1 and the new rows are added
        // below.
        if (getPageIndex() == 0) {
            mAdapter.clear();
        }
        mAdapter.addAll(products);
    }

    @Override
    public void noMoreData() {
        // stopMore comes after pauseMore and puts the view_nomore footer in place, so no further
        // pages are asked for.
        mAdapter.pauseMore();
        mAdapter.stopMore();
    }

    @Override
    public void dismissLoading() {
        super.dismissLoading();
        // Pausing keeps the load-more footer from firing again until resumeMore is called from one
        // of the error callbacks.
        mAdapter.pauseMore();
    }

    @Override
    public void onRefresh() {
        recyclerView.setTag(0);
        presenter.queryProductList();
    }

    @Override
    public void onErrorShow() {
        // resumeMore starts the footer again, so the error view can lead to another onLoadMore.
        mAdapter.resumeMore();
    }

    @Override
    public void onErrorClick() {
        mAdapter.resumeMore();
    }

    @Override
    public void onItemClick(int position) {
        // The adapter only ever receives Product lists, so the cast holds.
        Product product = (Product) mAdapter.getItem(position);
        new ProductDetailNavigator(this)
                .setParameter(product)
                .navigate();
    }

    @Override
    public void onLoadMore() {
        // For example, with the tag at 2 the tag becomes 3 before the query, so getPageIndex
        // returns 3 while that page loads.
        int page = getPageIndex();
        page++;
        recyclerView.setTag(page);
        presenter.queryProductList();
    }

    @Override
    public void onError(RequestError error) {
        // A failed next page is stepped back, so the retry from the error footer asks for it again.
        if (getPageIndex() > 0) {
            recyclerView.setTag(getPageIndex() - 1);
        }
        super.onError(error);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
