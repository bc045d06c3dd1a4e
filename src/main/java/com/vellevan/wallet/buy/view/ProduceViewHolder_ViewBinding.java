/*
 * Fills a product row's holder with its image, title, price and exchange views, found under the
 * row view passed in, and clears all four on unbind. There is no one-argument constructor, so the
 * caller always supplies the row view as the search root.
 */
package com.vellevan.wallet.buy.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

/**
 * Binds the four views of a product row (ButterKnife.bind(holder, itemView)).
 */
public class ProduceViewHolder_ViewBinding implements Unbinder {
  private ProduceViewHolder target;

  @UiThread
  public ProduceViewHolder_ViewBinding(ProduceViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the row layout or the view has
    // another type. A layout change therefore fails as soon as binding runs, instead of leaving a
    // null field.
    target.image = Utils.findRequiredViewAsType(source, R.id.product_image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.product_title, "field 'title'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.product_price_text, "field 'price'", TextView.class);
    target.exchange = Utils.findRequiredViewAsType(source, R.id.product_exchange_text, "field 'exchange'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProduceViewHolder target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.price = null;
    target.exchange = null;
  }
}
