/*
 * Connects OrgHierarchyActivity's recyclerView field to the view with id recycler_view, and clears
 * it again in unbind. The one-argument constructor searches the activity's whole window, and the
 * two-argument one searches a given root view. unbind is meant to run once, after binding.
 */
package com.vellevan.wallet.me.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.vellevan.wallet.R;

/**
 * Binds OrgHierarchyActivity's team list and releases it in unbind().
 */
public class OrgHierarchyActivity_ViewBinding implements Unbinder {
  private OrgHierarchyActivity target;

  @UiThread
  public OrgHierarchyActivity_ViewBinding(OrgHierarchyActivity target) {
    // The decor view is the root of the activity's window, so the search covers all of its
    // content; the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OrgHierarchyActivity_ViewBinding(OrgHierarchyActivity target, View source) {
    this.target = target;

    // Throws when the searched views hold no view with that id or it is not a RecyclerView; the
    // quoted text names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrgHierarchyActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field is reset, so a repeat call reaches the null check above.
    this.target = null;

    target.recyclerView = null;
  }
}
