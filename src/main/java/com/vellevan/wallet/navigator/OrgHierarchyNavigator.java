package com.vellevan.wallet.navigator;

import android.content.Context;
import android.content.Intent;

import com.vellevan.wallet.me.view.OrgHierarchyActivity;

import java.io.Serializable;

/**
 * Opens the team of a user (extra "Extra_KEY", a Param).
 */
public class OrgHierarchyNavigator {

    /**
     * Whose team to show; isTop marks the signed-in user's own team.
     */
    public static class Param implements Serializable {
        public boolean isTop;
        public String id;
    }

    private final Context context;
    private final Param param = new Param();

    public OrgHierarchyNavigator(Context context) {
        this.context = context;
    }

    public OrgHierarchyNavigator setParameter(boolean isTop, String id) {
        param.isTop = isTop;
        param.id = id;
        return this;
    }

    public void navigate() {
        context.startActivity(new Intent(context, OrgHierarchyActivity.class).putExtra("Extra_KEY", param));
    }
}
