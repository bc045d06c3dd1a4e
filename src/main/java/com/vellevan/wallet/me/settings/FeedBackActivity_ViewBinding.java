/*
 * Attaches a debouncing click listener that calls FeedBackActivity.onAdviceBtnClick to the
 * right_small_text view, and detaches it on unbind.
 */
package com.vellevan.wallet.me.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

public class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  /**
   * Keeps the bound view so that unbind can clear its listener afterwards.
   */
  private View view2131690221;

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target) {
    // Looks the view up in the whole window, starting from the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.right_small_text, "method 'onAdviceBtnClick'");
    view2131690221 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdviceBtnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131690221.setOnClickListener(null);
    view2131690221 = null;
  }
}
