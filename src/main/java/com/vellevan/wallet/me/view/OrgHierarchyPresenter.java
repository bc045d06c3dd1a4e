/*
 * Presenter for OrgHierarchyView that adds nothing to BasePresenter.
 */
package com.vellevan.wallet.me.view;

import com.garvevex.lib.base.BasePresenter;

public class OrgHierarchyPresenter extends BasePresenter<OrgHierarchyView> {
}
