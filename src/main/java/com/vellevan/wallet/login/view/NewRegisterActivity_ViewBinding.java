/*
 * Binds the register layout to NewRegisterActivity. It assigns five input fields and the send
 * text, and routes clicks on four views to the activity's handlers through debounced listeners.
 * The constructor does all lookups at once, and unbind undoes them: it nulls the activity's fields
 * and removes every listener it set.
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

public class NewRegisterActivity_ViewBinding implements Unbinder {
  private NewRegisterActivity target;

  /**
   * Views with click handlers are kept here only so unbind can strip their listeners.
   */
  private View view2131689919;

  private View view2131689924;

  private View view2131689925;

  private View view2131689926;

  @UiThread
  public NewRegisterActivity_ViewBinding(NewRegisterActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewRegisterActivity_ViewBinding(final NewRegisterActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception if the id is missing from the layout or the
    // view has another type.
    target.mInviteCode = Utils.findRequiredViewAsType(source, R.id.invite_code_edit, "field 'mInviteCode'", EditText.class);
    target.mMobile = Utils.findRequiredViewAsType(source, R.id.mobile_edit, "field 'mMobile'", EditText.class);
    target.mVerifyCode = Utils.findRequiredViewAsType(source, R.id.verify_code_edit, "field 'mVerifyCode'", EditText.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.password_edit, "field 'mPassword'", EditText.class);
    target.mRePassword = Utils.findRequiredViewAsType(source, R.id.re_password_edit, "field 'mRePassword'", EditText.class);
    // This view is both a field and a click target, so it is found once, cast for the field and
    // reused for the listener.
    view = Utils.findRequiredView(source, R.id.send_verify_code_text, "field 'sendButton' and method 'onSendVerifyCodeClick'");
    target.sendButton = Utils.castView(view, R.id.send_verify_code_text, "field 'sendButton'", TextView.class);
    view2131689919 = view;
    // Debounced listeners drop rapid repeat clicks before they reach the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendVerifyCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_button, "method 'onRegisterClick'");
    view2131689924 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRegisterClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.user_protocol, "method 'onUserProtocolClick'");
    view2131689925 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUserProtocolClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.to_login, "method 'onToLoginClick'");
    view2131689926 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToLoginClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewRegisterActivity target = this.target;
    // A binding can be cleared only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInviteCode = null;
    target.mMobile = null;
    target.mVerifyCode = null;
    target.mPassword = null;
    target.mRePassword = null;
    target.sendButton = null;

    // Removing the listeners drops the anonymous handlers, which hold a reference to the activity.
    view2131689919.setOnClickListener(null);
    view2131689919 = null;
    view2131689924.setOnClickListener(null);
    view2131689924 = null;
    view2131689925.setOnClickListener(null);
    view2131689925 = null;
    view2131689926.setOnClickListener(null);
    view2131689926 = null;
  }
}
