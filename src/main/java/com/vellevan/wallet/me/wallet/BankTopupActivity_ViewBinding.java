/*
 * Butter Knife binding for BankTopupActivity. It finds the right_small_text view under the given
 * root and routes its clicks to target.onTutorialBtnClick through a debouncing listener. The
 * one-argument constructor uses the window's decor view as the root. unbind detaches the listener
 * and drops both references.
 */
package com.vellevan.wallet.me.wallet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

public class BankTopupActivity_ViewBinding implements Unbinder {
  private BankTopupActivity target;

  private View view2131690221;

  @UiThread
  public BankTopupActivity_ViewBinding(BankTopupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BankTopupActivity_ViewBinding(final BankTopupActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no such view, so the binding fails at construction
    // instead of ignoring clicks.
    view = Utils.findRequiredView(source, R.id.right_small_text, "method 'onTutorialBtnClick'");
    view2131690221 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorialBtnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131690221.setOnClickListener(null);
    view2131690221 = null;
  }
}
