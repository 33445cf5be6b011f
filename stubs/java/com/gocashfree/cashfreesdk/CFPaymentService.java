// Stand-in for com.gocashfree.cashfreesdk.CFPaymentService of the Cashfree payment SDK (served only
// by Cashfree's own repository). Billing is not done here: its payment screen charges nothing and
// answers unpaid to the calling activity's onActivityResult.
package com.gocashfree.cashfreesdk;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public class CFPaymentService {
    private static final int REQ_CODE = 9919;
    private static final CFPaymentService INSTANCE = new CFPaymentService();

    public static CFPaymentService getCFPaymentServiceInstance() {
        return INSTANCE;
    }

    public void doPayment(Activity context, Map<String, String> params, String token, String stage) {
        Intent intent = new Intent(context, CFPaymentActivity.class)
                .putExtra("orderId", params.get("orderId"))
                .putExtra("orderAmount", params.get("orderAmount"));
        context.startActivityForResult(intent, REQ_CODE);
    }
}
