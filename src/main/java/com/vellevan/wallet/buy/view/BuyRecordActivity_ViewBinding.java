/*
 * Connects BuyRecordActivity to its layout by finding the recycler_view view and storing it in the
 * activity's recyclerView field, then breaks that link in unbind. unbind may run only once, and
 * after it the field is null.
 */
package com.vellevan.wallet.buy.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

/**
 * Binds BuyRecordActivity's record list and releases it in unbind().
 */
public class BuyRecordActivity_ViewBinding implements Unbinder {
  private BuyRecordActivity target;

  @UiThread
  public BuyRecordActivity_ViewBinding(BuyRecordActivity target) {
    // Uses the window's decor view as the search root, so setContentView must already have run
    // before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BuyRecordActivity_ViewBinding(BuyRecordActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", EasyRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyRecordActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
