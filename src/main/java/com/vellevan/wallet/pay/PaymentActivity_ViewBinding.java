/*
 * Connects clicks on R.id.me_bar and R.id.buy_bar in PaymentActivity to onMyAccountClicked and
 * onBuyClicked, through debouncing listeners. The one-argument constructor uses the window's decor
 * view as the root. unbind removes both listeners and drops every reference.
 */
package com.vellevan.wallet.pay;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

public class PaymentActivity_ViewBinding implements Unbinder {
  private PaymentActivity target;

  private View view2131690218;

  private View view2131690213;

  @UiThread
  public PaymentActivity_ViewBinding(PaymentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentActivity_ViewBinding(final PaymentActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.me_bar, "method 'onMyAccountClicked'");
    view2131690218 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMyAccountClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buy_bar, "method 'onBuyClicked'");
    view2131690213 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBuyClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target also serves as the bound flag, so a second unbind throws instead of touching cleared
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131690218.setOnClickListener(null);
    view2131690218 = null;
    view2131690213.setOnClickListener(null);
    view2131690213 = null;
  }
}
