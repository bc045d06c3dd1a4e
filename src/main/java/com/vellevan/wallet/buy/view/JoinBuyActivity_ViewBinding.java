/*
 * Connects JoinBuyActivity's annotated fields and click methods to the views in a source view, and
 * undoes that in unbind. The constructor finds each required view by id and type and stores it on
 * the activity. It then wires the four clickable views to buyClick, chooseProvince, chooseCity and
 * chooseArea through debouncing listeners, and keeps those views so unbind can take the listeners
 * off. unbind clears every field and listener and throws if it is called a second time.
 */
package com.vellevan.wallet.buy.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

public class JoinBuyActivity_ViewBinding implements Unbinder {
  /**
   * target is nulled in unbind, which is how a second unbind is detected.
   */
  private JoinBuyActivity target;

  /**
   * These four fields keep the clickable views only so unbind can remove their listeners.
   */
  private View view2131689791;

  private View view2131689801;

  private View view2131689804;

  private View view2131689807;

  @UiThread
  public JoinBuyActivity_ViewBinding(JoinBuyActivity target) {
    // The whole window decor view is searched, so the activity's content view must be set before
    // this binding is made.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JoinBuyActivity_ViewBinding(final JoinBuyActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is the wrong type, and the quoted text
    // names the field in that error.
    target.buyCount = Utils.findRequiredViewAsType(source, R.id.product_count_text, "field 'buyCount'", RegionNumberEditText.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.detail_location, "field 'address'", EditText.class);
    target.consignee = Utils.findRequiredViewAsType(source, R.id.reciver_man, "field 'consignee'", EditText.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
    target.province = Utils.findRequiredViewAsType(source, R.id.province, "field 'province'", TextView.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", TextView.class);
    target.area = Utils.findRequiredViewAsType(source, R.id.area, "field 'area'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buy, "method 'buyClick'");
    view2131689791 = view;
    // DebouncingOnClickListener ignores clicks that come too close after a handled one, so a
    // double tap on buy runs buyClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.province_choose_layout, "method 'chooseProvince'");
    view2131689801 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseProvince();
      }
    });
    view = Utils.findRequiredView(source, R.id.city_choose_layout, "method 'chooseCity'");
    view2131689804 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseCity();
      }
    });
    view = Utils.findRequiredView(source, R.id.area_choose_layout, "method 'chooseArea'");
    view2131689807 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.chooseArea();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    JoinBuyActivity target = this.target;
    // A second unbind fails here instead of calling setOnClickListener on the view fields it
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buyCount = null;
    target.address = null;
    target.consignee = null;
    target.phone = null;
    target.province = null;
    target.city = null;
    target.area = null;

    // Removing the listeners drops the references to the activity held by the anonymous listener
    // classes.
    view2131689791.setOnClickListener(null);
    view2131689791 = null;
    view2131689801.setOnClickListener(null);
    view2131689801 = null;
    view2131689804.setOnClickListener(null);
    view2131689804 = null;
    view2131689807.setOnClickListener(null);
    view2131689807 = null;
  }
}
