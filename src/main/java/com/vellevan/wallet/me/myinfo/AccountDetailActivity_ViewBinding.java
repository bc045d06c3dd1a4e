/*
 * Connects the right_small_text view of AccountDetailActivity to its onButtonRightClicked method.
 * The constructor finds the view under the given root and sets a click listener. unbind removes
 * the listener and drops both references, and it may run only once.
 */
package com.vellevan.wallet.me.myinfo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

public class AccountDetailActivity_ViewBinding implements Unbinder {
  private AccountDetailActivity target;

  private View rightSmallTextView;

  @UiThread
  public AccountDetailActivity_ViewBinding(AccountDetailActivity target) {
    // With no root given, the window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountDetailActivity_ViewBinding(final AccountDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not found, and its error message names the bound
    // method.
    view = Utils.findRequiredView(source, R.id.right_small_text, "method 'onButtonRightClicked'");
    rightSmallTextView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks before passing one on to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonRightClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second call to unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    rightSmallTextView.setOnClickListener(null);
    rightSmallTextView = null;
  }
}
