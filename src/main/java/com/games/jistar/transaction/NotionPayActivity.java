/*
 * Fills the two gateway-specific hooks of OrderPageActivity: the order request goes to
 * notionpayReq, and polling is handed to MainActivity's getNotionPayTransactionId with the
 * inherited gateway and REQ_BY and this screen as context.
 */
package com.games.jistar.transaction;

import com.games.jistar.MainActivity;
import com.games.jistar.OrderPageActivity;
import com.games.jistar.webservices.ApiClient;

import retrofit2.Call;

public class NotionPayActivity extends OrderPageActivity {

    @Override
    protected Call<String> orderCall(String body) {
        return ApiClient.getApiInterface().notionpayReq(body);
    }

    @Override
    protected void startPoll(String dp_id, String amount, String order_id) {
        new MainActivity().getNotionPayTransactionId(dp_id, amount, order_id, gateway, this, REQ_BY);
    }
}
