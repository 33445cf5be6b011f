// Stand-in for com.paytm.pgsdk.TransactionManager of the Paytm payment SDK (served only by
// Paytm's own repository). Billing is not done here: every transaction answers TXN_FAILURE.
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TransactionManager {
    private static final String TAG = "TransactionManager";
    private final PaytmOrder order;
    private final PaytmPaymentTransactionCallback callback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    public void setAppInvokeEnabled(boolean enabled) {
        Log.d(TAG, "setAppInvokeEnabled: " + enabled);
    }

    public void setShowPaymentUrl(String url) {
        Log.d(TAG, "setShowPaymentUrl: " + url);
    }

    public void startTransaction(Activity activity, int requestCode) {
        final Bundle response = new Bundle();
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("ORDERID", order.getOrderId());
        // the stand-in names the (failed) transaction after its order, so the server can find it
        response.putString("TXNID", order.getOrderId());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
