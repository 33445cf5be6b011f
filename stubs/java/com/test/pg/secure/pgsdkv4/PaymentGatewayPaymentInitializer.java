// Stand-in for com.test.pg.secure.pgsdkv4.PaymentGatewayPaymentInitializer of a payment-gateway
// SDK that no registry here serves. Billing is not done here: it charges nothing and opens nothing.
package com.test.pg.secure.pgsdkv4;

import android.app.Activity;
import android.util.Log;

public class PaymentGatewayPaymentInitializer {
    private static final String TAG = "PaymentGateway";
    private final PaymentParams params;
    private final Activity activity;

    public PaymentGatewayPaymentInitializer(PaymentParams params, Activity activity) {
        this.params = params;
        this.activity = activity;
    }

    public void initiatePaymentProcess() {
        Log.d(TAG, "initiatePaymentProcess: nothing charged");
    }
}
