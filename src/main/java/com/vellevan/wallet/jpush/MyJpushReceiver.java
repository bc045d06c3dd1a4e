/*
 * Holds a broadcast receiver whose onReceive does nothing, a helper that only logs, and a helper
 * that turns the "transaction" object of a JSON message into the transaction subclass matching its
 * type string.
 */
package com.vellevan.wallet.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.vellevan.wallet.model.transaction.Failed;
import com.vellevan.wallet.model.transaction.Offercancel;
import com.vellevan.wallet.model.transaction.Offereffect;
import com.vellevan.wallet.model.transaction.Offernew;
import com.vellevan.wallet.model.transaction.Sent;
import com.vellevan.wallet.model.transaction.Transactions;
import com.orhanobut.logger.Logger;

public class MyJpushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    private void processCustomMessage(Context context, Bundle bundle) {
        Logger.d("processCustomMessage");
    }

    private Transactions setTransaction(JSONObject object) {
        Transactions transactions = new Transactions();
        // The object is read once as the base class only to learn its type, then read again as the
        // matching subclass.
        Transactions base = object.getObject("transaction", Transactions.class);
        // A null type makes the string switch throw NullPointerException.
        switch (base.getType()) {
            case "sent":
                transactions = object.getObject("transaction", Sent.class);
                break;
            case "received":
                // "received" is read into the same Sent class as "sent".
                transactions = object.getObject("transaction", Sent.class);
                break;
            case "offernew":
                transactions = object.getObject("transaction", Offernew.class);
                break;
            case "offercancel":
                transactions = object.getObject("transaction", Offercancel.class);
                break;
            case "offereffect":
                transactions = object.getObject("transaction", Offereffect.class);
                break;
            case "failed":
                transactions = object.getObject("transaction", Failed.class);
                break;
        }
        // An unknown type falls through and returns the empty Transactions made at the start.
        return transactions;
    }
}
