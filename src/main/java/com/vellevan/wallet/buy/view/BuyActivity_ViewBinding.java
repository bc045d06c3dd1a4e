/*
 * Connects BuyActivity to its layout. The constructor fills recyclerView and wires three views to
 * the activity's click methods through debouncing listeners, keeping each view so unbind can
 * remove its listener later. Lookups start from the view given as source; the one-argument form
 * uses the window's decor view, so it needs the content view already set. unbind nulls the
 * activity field, detaches the listeners and drops every stored reference, and it may run only
 * once.
 */
package com.vellevan.wallet.buy.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;
import com.jude.easyrecyclerview.EasyRecyclerView;

/**
 * Binds BuyActivity's product list, the account and pay tab clicks and the title bar's
 * purchase-records link. unbind clears them again.
 */
public class BuyActivity_ViewBinding implements Unbinder {
  private BuyActivity target;

  private View accountView;

  private View payView;

  private View recordView;

  @UiThread
  public BuyActivity_ViewBinding(BuyActivity target) {
    // The decor view holds the content only after setContentView, so the lookups below fail if
    // this runs earlier.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BuyActivity_ViewBinding(final BuyActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has a different type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", EasyRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.account, "method 'onMeClick'");
    accountView = view;
    // A second tap that arrives before the debouncing listener re-enables clicks is ignored, so a
    // quick double tap on account calls onMeClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.pay, "method 'onPayClick'");
    payView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPayClick();
      }
    });
    // right_small_text is the title bar's small text on the right, used here as the records link.
    view = Utils.findRequiredView(source, R.id.right_small_text, "method 'onRecordClick'");
    recordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecordClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BuyActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views, so even a call that stops partway leaves the next unbind throwing.
    this.target = null;

    target.recyclerView = null;

    // Removing the listener drops its reference to the activity, so a view that outlives the
    // binding does not keep the activity reachable.
    accountView.setOnClickListener(null);
    accountView = null;
    payView.setOnClickListener(null);
    payView = null;
    recordView.setOnClickListener(null);
    recordView = null;
  }
}
