/*
 * OsPay gateway screen: it sends the order to the ospay endpoint and starts MainActivity's OsPay
 * poll, with all screen logic inherited from OrderPageActivity.
 */
package com.games.jistar.pg;

import com.games.jistar.MainActivity;
import com.games.jistar.OrderPageActivity;
import com.games.jistar.webservices.ApiClient;

import retrofit2.Call;

public class OsPayActivity extends OrderPageActivity {

    @Override
    protected Call<String> orderCall(String body) {
        return ApiClient.getApiInterface().ospayReq(body);
    }

    @Override
    protected void startPoll(String dp_id, String amount, String order_id) {
        // This runs from the order reply, after onCreate has copied gateway and REQ_BY from the
        // intent.
        new MainActivity().getOsPayTransactionId(dp_id, amount, order_id, gateway, this, REQ_BY);
    }
}
