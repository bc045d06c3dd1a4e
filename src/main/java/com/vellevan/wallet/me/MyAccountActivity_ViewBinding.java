/*
 * Wires the pay and buy bars of a MyAccountActivity layout to its onPaymentActivityClicked and
 * onBuyActivityClicked methods through ButterKnife, and undoes that wiring in unbind.
 */
package com.vellevan.wallet.me;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

public class MyAccountActivity_ViewBinding implements Unbinder {
  private MyAccountActivity target;

  private View view2131690216;

  private View view2131690213;

  @UiThread
  public MyAccountActivity_ViewBinding(MyAccountActivity target) {
    // When only the activity is given, views are searched from its window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyAccountActivity_ViewBinding(final MyAccountActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an error naming the bound method when the id is missing from the
    // layout, and DebouncingOnClickListener ignores rapid repeat clicks.
    view = Utils.findRequiredView(source, R.id.pay_bar, "method 'onPaymentActivityClicked'");
    view2131690216 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPaymentActivityClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_bar, "method 'onBuyActivityClicked'");
    view2131690213 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyActivityClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAccountActivity target = this.target;
    // A second unbind throws; clearing target and both listeners means the views no longer hold
    // the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131690216.setOnClickListener(null);
    view2131690216 = null;
    view2131690213.setOnClickListener(null);
    view2131690213 = null;
  }
}
