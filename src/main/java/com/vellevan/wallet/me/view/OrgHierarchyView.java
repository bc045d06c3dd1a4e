/*
 * View contract for the organization screen with only BaseLoadingView's members.
 */
package com.vellevan.wallet.me.view;

import com.garvevex.lib.base.BaseLoadingView;

public interface OrgHierarchyView extends BaseLoadingView {
}
