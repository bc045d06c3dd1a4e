/*
 * Binds ModifyMobileActivity's layout: the two send-code views are stored in the activity's
 * oldSendButton and newSendButton fields. Taps on them and on verify_btn call the matching
 * activity methods through debouncing listeners. Each clicked view is also kept in a private field
 * so unbind can remove its listener. unbind then nulls everything and may run only once.
 */
package com.vellevan.wallet.me.settings.motify;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

/**
 * Binds ModifyMobileActivity's two send-code buttons and the confirm click. unbind reverses every
 * assignment made here.
 */
public class ModifyMobileActivity_ViewBinding implements Unbinder {
  private ModifyMobileActivity target;

  private View oldSendView;

  private View newSendView;

  private View verifyView;

  @UiThread
  public ModifyMobileActivity_ViewBinding(ModifyMobileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ModifyMobileActivity_ViewBinding(final ModifyMobileActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.send_old_verify_code_text, "field 'oldSendButton' and method 'onSendOldVerifyCodeClick'");
    // castView throws if the view found is not a TextView, naming the field in its message.
    target.oldSendButton = Utils.castView(view, R.id.send_old_verify_code_text, "field 'oldSendButton'", TextView.class);
    oldSendView = view;
    // The activity's countdown code may later replace these listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendOldVerifyCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_new_verify_code_text, "field 'newSendButton' and method 'onSendNewVerifyCodeClick'");
    target.newSendButton = Utils.castView(view, R.id.send_new_verify_code_text, "field 'newSendButton'", TextView.class);
    newSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendNewVerifyCodeClick();
      }
    });
    // verify_btn is only a click target, so no activity field is set for it.
    view = Utils.findRequiredView(source, R.id.verify_btn, "method 'onConfirmClick'");
    verifyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ModifyMobileActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the two send-code views were assigned to the activity, so only they are cleared there.
    target.oldSendButton = null;
    target.newSendButton = null;

    // setOnClickListener(null) removes whatever listener the view holds at this point, including
    // one set later by the activity.
    oldSendView.setOnClickListener(null);
    oldSendView = null;
    newSendView.setOnClickListener(null);
    newSendView = null;
    verifyView.setOnClickListener(null);
    verifyView = null;
  }
}
