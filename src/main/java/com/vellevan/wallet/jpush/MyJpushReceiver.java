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

    /**
     * Builds the typed transaction from the "transaction" field of a push payload. The field is
     * parsed once as the base type to read its type, then again as the matching subclass.
     */
    private Transactions setTransaction(JSONObject object) {
        Transactions transactions = new Transactions();
        Transactions user = object.getObject("transaction", Transactions.class);
        // The type must be non-null, since a switch on a null String throws NullPointerException.
        // An unknown type returns the empty Transactions created above.
        switch (user.getType()) {
            case "sent":
                Sent sent = object.getObject("transaction", Sent.class);
                transactions = sent;
                break;
            case "received":
                // Received transfers share the Sent class.
                Sent received = object.getObject("transaction", Sent.class);
                transactions = received;
                break;
            case "offernew":
                Offernew offernew = object.getObject("transaction", Offernew.class);
                transactions = offernew;
                break;
            case "offercancel":
                Offercancel offercancel = object.getObject("transaction", Offercancel.class);
                transactions = offercancel;
                break;
            case "offereffect":
                Offereffect offereffect = object.getObject("transaction", Offereffect.class);
                transactions = offereffect;
                break;
            case "failed":
                Failed failed = object.getObject("transaction", Failed.class);
                transactions = failed;
                break;
        }
        return transactions;
    }
}
