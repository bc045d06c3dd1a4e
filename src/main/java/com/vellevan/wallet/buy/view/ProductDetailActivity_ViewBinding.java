/*
 * Wires ProductDetailActivity's layout: the product image goes into imageView, and taps on join_by
 * call toBuy. The clicked view is kept in joinByView only so that unbind can remove its listener.
 * unbind then nulls both references and may run only once.
 */
package com.vellevan.wallet.buy.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

/**
 * Binds ProductDetailActivity's image and the join_by click. unbind clears them again.
 */
public class ProductDetailActivity_ViewBinding implements Unbinder {
  private ProductDetailActivity target;

  private View joinByView;

  @UiThread
  public ProductDetailActivity_ViewBinding(ProductDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProductDetailActivity_ViewBinding(final ProductDetailActivity target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.product_image, "field 'imageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.join_by, "method 'toBuy'");
    joinByView = view;
    // The debouncing listener drops a repeat tap, so one tap opens one order form.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toBuy();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProductDetailActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;

    // Removing the listener drops its reference to the activity, so the view no longer calls toBuy
    // after unbinding.
    joinByView.setOnClickListener(null);
    joinByView = null;
  }
}
