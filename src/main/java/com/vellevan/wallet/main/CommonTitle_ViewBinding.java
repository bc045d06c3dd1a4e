/*
 * Connects a CommonTitle's fields to views found by id in a source view and wires the left button
 * to onLeftButtonClick, undoing both in unbind. Each lookup throws if its id is missing, so the
 * layout must already be inflated in the source.
 */
package com.vellevan.wallet.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

public class CommonTitle_ViewBinding implements Unbinder {
  private CommonTitle target;

  private View leftButtonView;

  @UiThread
  public CommonTitle_ViewBinding(CommonTitle target) {
    // The view serves as its own source, so ids are searched inside the CommonTitle.
    this(target, target);
  }

  @UiThread
  public CommonTitle_ViewBinding(final CommonTitle target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.left_button, "field 'leftButton' and method 'onLeftButtonClick'");
    target.leftButton = Utils.castView(view, R.id.left_button, "field 'leftButton'", ImageView.class);
    leftButtonView = view;
    // The debouncing listener drops rapid repeat clicks before forwarding.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftButtonClick(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
    target.rightText = Utils.findRequiredViewAsType(source, R.id.right_small_text, "field 'rightText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommonTitle target = this.target;
    // A second unbind throws, since target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.leftButton = null;
    target.title = null;
    target.rightText = null;

    // The listener is removed from the kept button reference because the field on target is
    // already null.
    leftButtonView.setOnClickListener(null);
    leftButtonView = null;
  }
}
