/*
 * Binds the real-name layout to RealAuthActivity. It assigns six input and display fields and
 * sends clicks on the submit button and the three picker rows to the activity's handlers through
 * debounced listeners. unbind clears those fields and listeners and can run only once.
 */
package com.vellevan.wallet.login.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

public class RealAuthActivity_ViewBinding implements Unbinder {
  private RealAuthActivity target;

  /**
   * Clicked views are retained so unbind can remove their listeners.
   */
  private View view2131689670;

  private View view2131689895;

  private View view2131689892;

  private View view2131689894;

  @UiThread
  public RealAuthActivity_ViewBinding(RealAuthActivity target) {
    // Searches from the window's decor view, so the content view must be set before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RealAuthActivity_ViewBinding(final RealAuthActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if an id is absent or the view has another type.
    target.mProvince = Utils.findRequiredViewAsType(source, R.id.province, "field 'mProvince'", TextView.class);
    target.mProvinceTitle = Utils.findRequiredViewAsType(source, R.id.province_title, "field 'mProvinceTitle'", TextView.class);
    target.mCity = Utils.findRequiredViewAsType(source, R.id.city, "field 'mCity'", TextView.class);
    target.mWork = Utils.findRequiredViewAsType(source, R.id.work, "field 'mWork'", TextView.class);
    target.mRealName = Utils.findRequiredViewAsType(source, R.id.realname, "field 'mRealName'", EditText.class);
    target.mIdNumber = Utils.findRequiredViewAsType(source, R.id.id_number, "field 'mIdNumber'", EditText.class);
    // The four click targets are not stored as activity fields, so only the handler name is given
    // for error messages.
    view = Utils.findRequiredView(source, R.id.buttonSubmit, "method 'onSubmitClick'");
    view2131689670 = view;
    // Debounced listeners drop rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.work_layout, "method 'onWorkClick'");
    view2131689895 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWorkClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.province_layout, "method 'onProvinceClick'");
    view2131689892 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProvinceClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.city_layout, "method 'onCityClick'");
    view2131689894 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCityClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RealAuthActivity target = this.target;
    // Single use: a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProvince = null;
    target.mProvinceTitle = null;
    target.mCity = null;
    target.mWork = null;
    target.mRealName = null;
    target.mIdNumber = null;

    // Clearing the listeners releases the handlers that hold the activity.
    view2131689670.setOnClickListener(null);
    view2131689670 = null;
    view2131689895.setOnClickListener(null);
    view2131689895 = null;
    view2131689892.setOnClickListener(null);
    view2131689892 = null;
    view2131689894.setOnClickListener(null);
    view2131689894 = null;
  }
}
