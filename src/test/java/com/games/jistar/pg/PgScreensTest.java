/*
 * Opens each payment gateway screen signed in as DP1001 and checks the order it creates on the
 * server. It then checks how the screen presents the payment: page data in a WebView, a link
 * opened outside the app, an SDK, or a form URL. Finally it confirms the deposit request the
 * screen sends once the order is paid. The shared paidOnNextPoll helper fixes the waiting and
 * success behaviour, while Paymero and Paytm are checked by their own steps instead.
 */
package com.games.jistar.pg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.games.jistar.R;
import com.games.jistar.webservices.ApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class PgScreensTest {

    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    /**
     * Signs in 9876543210 with PIN 1234 before launching, so the screen works on account DP1001.
     */
    private Activity open(Class<? extends Activity> screen, String... extras) throws Exception {
        device.signIn("9876543210", "1234");
        return device.launch(screen, extras);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static WebView web(Activity screen) {
        return screen.findViewById(R.id.webView);
    }

    /** The server's order for this amount and account. */
    private String order(String amount) throws Exception {
        // Takes the newest order, so it must be called right after the screen has created its
        // order.
        String id = device.server.lastOrderId();
        assertEquals(amount, device.server.order(id).getString("amount"));
        assertEquals("DP1001", device.server.order(id).getString("dp_id"));
        return id;
    }

    /** Unpaid polls keep the screen waiting; once the order is paid the next poll deposits it. */
    private JSONObject paidOnNextPoll(Activity screen, String order) throws Exception {
        // Two unpaid poll intervals of 3 s must leave the success panel hidden and no deposit
        // recorded.
        device.advance(Duration.ofSeconds(6));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_success).getVisibility());
        assertFalse(device.server.order(order).has("deposit"));
        device.server.markPaid(order);
        // One more interval lets the next poll see the payment, send the deposit and show
        // payment_successful in green; Done then finishes the screen.
        device.advance(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_success).getVisibility());
        assertEquals(screen.getString(R.string.payment_successful), text(screen, R.id.lblDesc));
        assertEquals(screen.getColor(R.color.green), ((TextView) screen.findViewById(R.id.lblDesc)).getCurrentTextColor());
        device.click("Done");
        assertTrue(screen.isFinishing());
        return device.server.order(order).getJSONObject("deposit");
    }

    @Test
    public void mpsaPostsTheSignedFormShowsTheReplyAndDepositsWhenPaid() throws Exception {
        Activity screen = open(MPSAPaymentActivity.class, "AMOUNT", "700", "GATEWAY", "mpsa", "REQ_BY", "mpsa");
        String order = order("700");
        // the stand-in answers its payment page only when the control matches the fields
        assertTrue(shadowOf(web(screen)).getLastLoadDataWithBaseURL().data.contains("Order " + order));
        // Texts are matched whole, so the spacing of the amount matters: this screen shows ₹700
        // while Innopay shows ₹ 450.
        assertTrue(device.texts().contains("₹700"));
        JSONObject deposit = paidOnNextPoll(screen, order);
        assertEquals("getDepositRequestMPSA", deposit.getString("request"));
        assertEquals("700", deposit.getString("amount"));
        assertEquals("mpsa", deposit.getString("request_by"));
    }

    @Test
    public void deluxPayOpensTheLinkOutsideAndDepositsWhenPaid() throws Exception {
        Activity screen = open(DeluxpayActivity.class, "AMOUNT", "300", "GATEWAY", "DeluxePay", "REQ_BY", "rushpay", "item", "NB");
        String order = order("300");
        // The outside link is the server base URL plus pay/ and the order id.
        assertEquals(ApiClient.base_url + "pay/" + order, device.outside.get(0).getDataString());
        assertTrue(device.texts().contains(screen.getString(R.string.processing_payment)));
        JSONObject deposit = paidOnNextPoll(screen, order);
        assertEquals("rushpayDepositRequest", deposit.getString("request"));
        assertEquals("DeluxePay", deposit.getString("get_way"));
    }

    @Test
    public void fonePaisaShowsTheServersPageAndDepositsWhenPaid() throws Exception {
        Activity screen = open(FonePaisaActivity.class, "AMOUNT", "600", "GATEWAY", "fonepaisa", "REQ_BY", "fonepaisa");
        String order = order("600");
        assertTrue(shadowOf(web(screen)).getLastLoadDataWithBaseURL().data.contains("Order " + order));
        assertEquals("fonepaisaDepositRequest", paidOnNextPoll(screen, order).getString("request"));
    }

    @Test
    public void innopayStartsTheSdkAndDepositsTheGatewayAnswer() throws Exception {
        Activity screen = open(InnopayActivity.class, "AMOUNT", "450", "GATEWAY", "innopay", "REQ_BY", "innopay");
        String order = order("450");
        assertTrue(device.texts().contains("₹ 450"));
        JSONObject deposit = paidOnNextPoll(screen, order);
        assertEquals("InnopayRequest", deposit.getString("request"));
        // The Innopay deposit uses TXN followed by the order id as its transaction id.
        assertEquals("TXN" + order, deposit.getString("transaction_id"));
    }

    @Test
    public void payFairUpiOpensTheLinkOutsideAndDepositsWhenPaid() throws Exception {
        Activity screen = open(PayFairUPIActivity.class, "AMOUNT", "250", "GATEWAY", "PayfairUpi", "REQ_BY", "payfairupi");
        String order = order("250");
        assertEquals(ApiClient.base_url + "pay/" + order, device.outside.get(0).getDataString());
        assertTrue(device.texts().contains("₹250"));
        assertEquals("payfairUPIDepositRequest", paidOnNextPoll(screen, order).getString("request"));
    }

    @Test
    public void paymeroLoadsTheSubmitFormInPaiseForTheAccountAndBackAsks() throws Exception {
        Activity screen = open(PaymeroActivity.class, "AMOUNT", "800");
        // 800 rupees is sent as 80000 paise, the amount times 100, together with the signed-in
        // DP_ID.
        assertEquals(ApiClient.base_url + "api/showsubmitform?amount=80000&dp_id=DP1001", shadowOf(web(screen)).getLastLoadedUrl());
        // Back asks for confirmation: No keeps the screen and Yes finishes it.
        device.back();
        device.click("No");
        assertFalse(screen.isFinishing());
        device.back();
        device.click("Yes");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paytmRecordsTheSdksFailureAndShowsTheFailurePanel() throws Exception {
        Activity screen = open(PaytmActivity.class, "AMOUNT", "350", "GATEWAY", "paytm_pg", "REQ_BY", "paytm");
        String order = order("350");
        // The Paytm SDK answers with failure here, so the deposit is recorded without advancing
        // the clock, with payment_status TXN_FAILURE.
        JSONObject deposit = device.server.order(order).getJSONObject("deposit");
        assertEquals("TXN_FAILURE", deposit.getString("payment_status"));
        assertEquals("350", deposit.getString("amount"));
        // The same layout_success panel carries the failure, with payment_failed as its text.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_success).getVisibility());
        assertEquals(screen.getString(R.string.payment_failed), text(screen, R.id.lblDesc));
        assertTrue(device.texts().contains("₹350"));
    }
}
