package com.vellevan.wallet.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for the app's fragments: inflates getLayoutId() into mRootView, then runs afterCreate.
 */
public abstract class BaseFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    protected View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        afterCreate(savedInstanceState);
        return mRootView;
    }

    protected abstract int getLayoutId();

    /**
     * Called once mRootView holds the inflated layout.
     */
    protected abstract void afterCreate(Bundle savedInstanceState);
}
