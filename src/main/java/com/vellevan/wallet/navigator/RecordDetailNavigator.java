/*
 * Carries one BuyRecord to RecordDetailActivity: setParameter stores it and returns this so the
 * calls chain, then navigate puts it in the starting intent.
 */
package com.vellevan.wallet.navigator;

import android.content.Context;
import android.content.Intent;

import com.vellevan.wallet.buy.view.RecordDetailActivity;
import com.vellevan.wallet.model.BuyRecord;

/**
 * Opens the detail of a purchase record (extra "Extra_KEY").
 */
public class RecordDetailNavigator {

    private final Context context;
    private BuyRecord parameter;

    public RecordDetailNavigator(Context context) {
        this.context = context;
    }

    public RecordDetailNavigator setParameter(BuyRecord parameter) {
        this.parameter = parameter;
        return this;
    }

    public void navigate() {
        // Sends whatever is held at this moment, so a navigate without an earlier setParameter
        // passes null.
        context.startActivity(new Intent(context, RecordDetailActivity.class).putExtra("Extra_KEY", parameter));
    }
}
