// Stand-in for the payment screen of the Cashfree payment SDK. Billing is not done here: it charges
// nothing and returns at once with txStatus "CANCELLED" and no referenceId.
package com.gocashfree.cashfreesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CFPaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra("txStatus", "CANCELLED")
                .putExtra("orderId", getIntent().getStringExtra("orderId"))
                .putExtra("orderAmount", getIntent().getStringExtra("orderAmount"))
                .putExtra("referenceId", ""));
        finish();
    }
}
