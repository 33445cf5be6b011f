/*
 * Checks the gateway payment screens end to end against the Device harness's server. Each screen
 * places an order, loads its payment page and keeps waiting while the order is unpaid. On payment
 * it records one deposit and shows the result panel. pays runs that path for one screen and is
 * called for six screens in turn under one signed-in account. The other tests cover an account
 * whose deposits are refused and the Instamojo poll driven straight through MainActivity.
 */
package com.games.jistar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.games.jistar.pg.MaldoPayActivity;
import com.games.jistar.pg.OsPayActivity;
import com.games.jistar.transaction.NotionPayActivity;
import com.games.jistar.transaction.PayFivePGActivity;
import com.games.jistar.transaction.PayHPGActivity;
import com.games.jistar.transaction.WithdrawActivity;
import com.games.jistar.transaction.WorldPayActivity;
import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class NewGatewayScreensTest {

    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private boolean shown(int id) {
        return device.current().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) device.current().findViewById(id)).getText().toString();
    }

    // launch -> order and its page -> waits while unpaid -> paid: deposit recorded, success panel -> Done closes
    private void pays(Class<? extends Activity> screen, String amount, String orderGateway, String depositRequest) throws Exception {
        SharedData.setStr("PAYMENT_SUCCESS_VIEW", ""); // the last screen's result stays stored
        Activity pay = device.launch(screen, "AMOUNT", amount, "GATEWAY", "PG " + orderGateway, "REQ_BY", "app");
        String id = device.server.lastOrderId();
        JSONObject order = device.server.order(id);
        // The order stores the gateway without the "PG " prefix given in the GATEWAY extra, while
        // the deposit below keeps the full extra; for MaldoPayActivity that is "maldopay" versus
        // "PG maldopay".
        assertEquals(orderGateway, order.getString("gateway"));
        assertEquals(amount, order.getString("amount"));
        // The page address is base_url plus pay/ plus the order id, so changing base_url moves it.
        assertEquals(ApiClient.base_url + "pay/" + id, shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("₹" + amount, text(R.id.lblAmt));

        // Four seconds with the order unpaid must leave the screen on the processing label, with
        // no deposit recorded.
        device.advance(Duration.ofSeconds(4));
        assertTrue(shown(R.id.lbl_processing));
        assertFalse(shown(R.id.layout_success));
        assertFalse(order.has("deposit"));

        device.server.markPaid(id);
        // Within three seconds of the server marking the order paid, the deposit must be recorded
        // and the success panel must replace the page.
        device.advance(Duration.ofSeconds(3));
        JSONObject deposit = order.getJSONObject("deposit");
        // request names the deposit endpoint used; for PayFivePGActivity with amount 2000 it is
        // payfiveUPIDepositRequest.
        assertEquals(depositRequest, deposit.getString("request"));
        assertEquals(amount, deposit.getString("amount"));
        assertEquals("PG " + orderGateway, deposit.getString("get_way"));
        assertEquals("DP1001", deposit.getString("dp_id"));
        assertTrue(shown(R.id.layout_success));
        assertFalse(shown(R.id.webView));
        assertEquals(string(R.string.payment_successful), text(R.id.lblDesc));

        device.click(string(R.string.done));
        // Done must leave the payment screen, checked by the current activity changing.
        assertNotSame(pay, device.current());
    }

    @Test
    public void eachNewGatewayScreenOrdersWaitsAndShowsTheRecordedDeposit() throws Exception {
        device.signIn("9876543210", "1234");
        // The six calls run back to back in one test, so each relies on the reset of
        // PAYMENT_SUCCESS_VIEW at the top of pays.
        pays(MaldoPayActivity.class, "500", "maldopay", "maldopayDepositRequest");
        pays(OsPayActivity.class, "750", "ospay", "ospayDepositRequest");
        pays(NotionPayActivity.class, "1000", "notion", "notionDepositRequest");
        pays(PayFivePGActivity.class, "2000", "payfive", "payfiveUPIDepositRequest");
        pays(PayHPGActivity.class, "300", "Hpay", "payHUPIDepositRequest");
        pays(WorldPayActivity.class, "100", "worldpay", "worldDepositRequest");
    }

    @Test
    public void refusedDepositShowsFailureAndBackAsksBeforeLeaving() throws Exception {
        device.signIn("9000000004", "1234"); // deposits blocked
        Activity pay = device.launch(WorldPayActivity.class, "AMOUNT", "600", "GATEWAY", "WorldPay", "REQ_BY", "worldpay");
        String id = device.server.lastOrderId();
        device.server.markPaid(id);
        device.advance(Duration.ofSeconds(3));
        // Though the order is paid, no deposit is recorded, and the same panel shows the failure
        // text instead of the success text.
        assertFalse(device.server.order(id).has("deposit"));
        assertTrue(shown(R.id.layout_success));
        assertEquals(string(R.string.payment_failed), text(R.id.lblDesc));

        device.back();
        // Back on this screen first shows the exit prompt; No keeps the same activity, and Yes
        // finishes it.
        assertTrue(device.texts().contains(string(R.string.exit_webview_desc)));
        device.click(string(R.string.no));
        assertSame(pay, device.current());
        device.back();
        device.click(string(R.string.yes));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void instamojoPollSubmitsTheDepositOncePaid() throws Exception {
        device.signIn("9876543210", "1234");
        // Instamojo's payment requests are made outside the app: any order of the server stands for one
        String id = device.post("maldopayReq", new JSONObject().put("amount", "800").put("dp_id", "DP1001"))
                .getJSONObject("data").getString("order_id");
        // WithdrawActivity serves only as the context the poll runs against.
        Activity screen = device.launch(WithdrawActivity.class);
        new MainActivity().getInstamojoTransactionId("DP1001", "800", id, "Instamojo", screen, "instamojo");
        device.advance(Duration.ofSeconds(4));
        assertFalse(device.server.order(id).has("deposit"));
        // getStr returns "" for an unset key, so this shows the poll has not flagged success while
        // the order is unpaid.
        assertEquals("", SharedData.getStr("PAYMENT_SUCCESS_VIEW"));

        device.server.markPaid(id);
        device.advance(Duration.ofSeconds(3));
        JSONObject deposit = device.server.order(id).getJSONObject("deposit");
        assertEquals("instamojoDepositRequest", deposit.getString("request"));
        assertEquals("800", deposit.getString("amount"));
        // Unlike the screen flow, this deposit carries request_by from the poll's last argument,
        // and success is flagged by setting PAYMENT_SUCCESS_VIEW to "true".
        assertEquals("instamojo", deposit.getString("request_by"));
        assertEquals("true", SharedData.getStr("PAYMENT_SUCCESS_VIEW"));
    }
}
