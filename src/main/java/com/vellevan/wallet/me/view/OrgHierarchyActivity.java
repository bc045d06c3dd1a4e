/*
 * Shows the team view for one organization. onCreate reads the navigator parameter from the intent
 * and then starts the load. loadHierarchyData shows the loading panel and sends a GET for that
 * organization id, with this activity as the listener. onSuccess hides the panel, picks the header
 * image and text by param.isTop, and hands the referred users to the list adapter. onError hides
 * the panel after the base handling. param must be read before the load starts, because the
 * request URL is built from param.id.
 */
package com.vellevan.wallet.me.view;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.OrgHierarchy;
import com.vellevan.wallet.navigator.OrgHierarchyNavigator;
import com.vellevan.wallet.utils.Util;
import com.garvevex.lib.data.RestApiServiceImpl;
import com.garvevex.lib.network.RequestBuilder;
import com.garvevex.lib.network.RequestError;
import com.garvevex.lib.network.ResponseListener;
import com.garvevex.lib.util.ListUtil;
import com.jude.easyrecyclerview.decoration.DividerDecoration;

/**
 * 团队视图
 */
public class OrgHierarchyActivity extends BaseActivity implements ResponseListener<OrgHierarchy> {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    RestApiServiceImpl restApiService;
    OrgHierarchyNavigator.Param param;
    private OrgHierarchyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before loadHierarchyData below, which builds the URL from param.id.
        param = (OrgHierarchyNavigator.Param) getIntent().getSerializableExtra("Extra_KEY");
        restApiService = new RestApiServiceImpl();
        setContentView(R.layout.activity_org_hierarchy);
        loadHierarchyData();
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The divider uses the separator colour, a thickness of 0.3 and a left inset of 15, both
        // passed through Util.dip2px, and no right inset.
        DividerDecoration decor = new DividerDecoration(ContextCompat.getColor(this, R.color.seperatorBG),
                Util.dip2px(this, 0.3f), Util.dip2px(this, 15.0f), 0);
        // The last row gets no divider, so the list does not end with a separator line.
        decor.setDrawLastItem(false);
        recyclerView.addItemDecoration(decor);
        mAdapter = new OrgHierarchyAdapter(this);
        recyclerView.setAdapter(mAdapter);
    }

    private void loadHierarchyData() {
        showLoading();
        RequestBuilder<OrgHierarchy> requestBuilder = new RequestBuilder<>();
        // The request path is the organization id appended to /app/myOrganization/, and the
        // response is parsed into OrgHierarchy and delivered to onSuccess or onError on this
        // activity.
        requestBuilder.url("/app/myOrganization/" + param.id)
                .clazz(OrgHierarchy.class)
                .listener(this);
        restApiService.get(requestBuilder);
    }

    @Override
    public void showLoading() {
        mViewHelper.show(R.id.loadingPanel);
    }

    @Override
    public void dismissLoading() {
        mViewHelper.gone(R.id.loadingPanel);
    }

    @Override
    public void onSuccess(OrgHierarchy response) {
        dismissLoading();
        // isTop picks both the header image and the header format string, so a top organization
        // and a child organization always get matching pairs.
        mViewHelper.setImage(R.id.org_type_image, param.isTop ? R.drawable.org_type_top : R.drawable.org_type_child);
        // The format string receives the organization name and then the recommend count, in that
        // order.
        mViewHelper.setText(R.id.top_org_type, getString(param.isTop ? R.string.my_top_org_type : R.string.child_top_org_type,
                response.getOrgName(), response.getRecommendCount()));
        // The adapter is only handed the referrer list when ListUtil.isNoNull accepts it;
        // otherwise it keeps whatever rows it already had.
        if(ListUtil.isNoNull(response.getReferUsers())) {
            mAdapter.setData(response.getReferUsers());
        }
    }

    @Override
    public void onError(RequestError error) {
        super.onError(error);
        dismissLoading();
    }
}
