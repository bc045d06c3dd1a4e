/*
 * Fills the user info layout. The real name, ID number and phone come from static User getters,
 * and the province, city, work, invite code and identity type come from a DataStoreModel. The
 * values are set in the initViews override rather than in onCreate.
 */
package com.vellevan.wallet.me.myinfo;

import android.os.Bundle;

import com.vellevan.wallet.R;
import com.vellevan.wallet.main.BaseActivity;
import com.vellevan.wallet.model.User;
import com.vellevan.wallet.network.DataStoreModel;

public class NewAccountDetailActivity extends BaseActivity {
    /**
     * Made with the no-argument constructor, not with getInstance(this) as the other screens do.
     */
    DataStoreModel dataStoreModel = new DataStoreModel();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

    }

    @Override
    protected void initViews() {
        // The base initViews runs before any field is filled.
        super.initViews();
        mViewHelper.setText(R.id.user_name, User.getRealname());
        mViewHelper.setText(R.id.id_num, User.getIdNumber());
        mViewHelper.setText(R.id.mobile_num, User.getPhone());
        mViewHelper.setText(R.id.province, dataStoreModel.getProvince());
        mViewHelper.setText(R.id.city, dataStoreModel.getCity());
        mViewHelper.setText(R.id.work, dataStoreModel.getWork());
        mViewHelper.setText(R.id.invite_code, dataStoreModel.getInviteCode());
        mViewHelper.setText(R.id.identity_type, dataStoreModel.getidentityType());

    }
}
