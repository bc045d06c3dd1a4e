/*
 * Connects LoginActivity's close view to onCloseClick through a debouncing click listener and
 * undoes that on unbind. The one-argument constructor looks the view up under the window's decor
 * view; unbind clears the target and the listener and throws if called a second time.
 */
package com.vellevan.wallet.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    private View view2131689814;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(final LoginActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails when the layout lacks R.id.close, and the text given names the
        // method in that error.
        view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClick'");
        view2131689814 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        view2131689814.setOnClickListener(null);
        view2131689814 = null;
    }
}
