/*
 * Drives the app's deposit screens under Robolectric through a Device helper that signs in,
 * launches activities with intent extras, answers them from a test server and moves virtual time.
 * Most tests launch a gateway screen and check the order the server recorded and the pay page or
 * UPI intent the screen opened. They then show that polls keep the screen waiting while the order
 * is unpaid, and that the first poll after the server marks it paid files the deposit request
 * named for that gateway. Other tests make server paths fail or refuse an account, and check the
 * error dialogs, the failure panel, the Innopay thirty-second timeout and the confirmation asked
 * on back. JUnit builds a fresh instance, and so a fresh Device, for each test, and stop() runs
 * after each one.
 */
package com.games.jistar.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.games.jistar.R;
import com.games.jistar.pg.DeluxpayActivity;
import com.games.jistar.pg.FonePaisaActivity;
import com.games.jistar.pg.InnopayActivity;
import com.games.jistar.pg.MPSAPaymentActivity;
import com.games.jistar.pg.PayFairUPIActivity;
import com.games.jistar.utils.SharedData;
import com.games.jistar.webservices.ApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import device.Device;

/**
 * Robolectric supplies the Android framework on the JVM, so these tests can build real activities
 * and read their views through shadowOf without an emulator.
 */
@RunWith(RobolectricTestRunner.class)
public class TransactionScreensTest {

    private final Device device = new Device();

    @After
    public void stop() {
        // JUnit runs this after every test, even one that failed, so each test's Device is stopped
        // before the next test begins.
        device.stop();
    }

    /**
     * Signs in with one fixed mobile and PIN before launching; extras are written as name, value
     * pairs, such as "AMOUNT", "500".
     */
    private Activity open(Class<? extends Activity> screen, String... extras) throws Exception {
        device.signIn("9876543210", "1234");
        return device.launch(screen, extras);
    }

    private static String text(Activity screen, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String loadedUrl(Activity screen) {
        // Robolectric's WebView shadow records the URL last passed to loadUrl without fetching it,
        // so this reads what the screen asked to show.
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The server's order for this amount and account. */
    private String order(String amount) throws Exception {
        // Reads the newest order, so call this right after the launch that created it and before
        // anything makes another order.
        String id = device.server.lastOrderId();
        assertEquals(amount, device.server.order(id).getString("amount"));
        // Every caller signs in through open with the same mobile, so every order checked here
        // must belong to account DP1001.
        assertEquals("DP1001", device.server.order(id).getString("dp_id"));
        return id;
    }

    private boolean shows(Activity screen, int panel) {
        // INVISIBLE and GONE both count as not shown.
        return screen.findViewById(panel).getVisibility() == View.VISIBLE;
    }

    /** Unpaid polls keep the screen waiting; once the order is paid the next poll deposits it. */
    private JSONObject paidOnNextPoll(Activity screen, String order) throws Exception {
        // Six unpaid seconds must leave the result panel hidden and file no deposit, so a screen
        // that reports success or deposits without payment fails here.
        device.advance(Duration.ofSeconds(6));
        assertFalse(shows(screen, R.id.layout_success));
        assertFalse(device.server.order(order).has("deposit"));
        // Once the order is paid, three more seconds must bring the next poll, so each screen
        // tested here must poll at least that often to pass.
        device.server.markPaid(order);
        device.advance(Duration.ofSeconds(3));
        assertTrue(shows(screen, R.id.layout_success));
        assertEquals(screen.getColor(R.color.green), ((TextView) screen.findViewById(R.id.lblDesc)).getCurrentTextColor());
        // For NewInnopayActivity only the green colour is checked, not the payment_successful
        // text.
        if (!(screen instanceof NewInnopayActivity)) {
            assertEquals(screen.getString(R.string.payment_successful), text(screen, R.id.lblDesc));
        }
        // Dismissing the result with Done must finish the screen.
        device.click("Done");
        assertTrue(screen.isFinishing());
        // Callers read the deposit's "request" field to pin the exact endpoint each screen reports
        // to, such as "pay365DepositRequest".
        return device.server.order(order).getJSONObject("deposit");
    }

    @Test
    public void pay365OpensTheLinkOutsideAndDepositsWhenPaid() throws Exception {
        Activity screen = open(Pay365Activity.class, "AMOUNT", "500", "GATEWAY", "365Pay", "REQ_BY", "pay365");
        String order = order("500");
        // The first intent sent outside the app must open the order's page: for an order id X, its
        // data string is ApiClient.base_url + "pay/X".
        assertEquals(ApiClient.base_url + "pay/" + order, device.outside.get(0).getDataString());
        assertTrue(device.texts().contains("₹500"));
        JSONObject deposit = paidOnNextPoll(screen, order);
        assertEquals("pay365DepositRequest", deposit.getString("request"));
        // The GATEWAY extra must reach the deposit unchanged, under the key "get_way".
        assertEquals("365Pay", deposit.getString("get_way"));
    }

    @Test
    public void payConnectOpensTheLinkOutsideAndDepositsWhenPaid() throws Exception {
        // Launched without REQ_BY, unlike the Pay365 and VaderPay tests.
        Activity screen = open(PayConnectActivity.class, "AMOUNT", "1000", "GATEWAY", "PayConnect");
        String order = order("1000");
        assertEquals(ApiClient.base_url + "pay/" + order, device.outside.get(0).getDataString());
        assertEquals("payconnectRe", paidOnNextPoll(screen, order).getString("request"));
    }

    @Test
    public void payfairShowsThePageAndDepositsWhenPaid() throws Exception {
        Activity screen = open(PayfairActivity.class, "AMOUNT", "150", "GATEWAY", "PayFair");
        String order = order("150");
        // PayFair shows the same pay page inside its own WebView instead of handing it to another
        // app.
        assertEquals(ApiClient.base_url + "pay/" + order, loadedUrl(screen));
        assertEquals("payfairDepositRequest", paidOnNextPoll(screen, order).getString("request"));
    }

    @Test
    public void ubConnectShowsThePageAndDepositsWhenPaid() throws Exception {
        Activity screen = open(UBConnectPayActivity.class, "AMOUNT", "2000", "GATEWAY", "UbankConnect");
        String order = order("2000");
        assertEquals(ApiClient.base_url + "pay/" + order, loadedUrl(screen));
        assertEquals("ubConnectRE", paidOnNextPoll(screen, order).getString("request"));
    }

    @Test
    public void vaderPayShowsThePageAndDepositsWhenPaid() throws Exception {
        Activity screen = open(VaderPayActivity.class, "AMOUNT", "750", "GATEWAY", "Vaderpay", "REQ_BY", "vaderpay");
        String order = order("750");
        assertEquals(ApiClient.base_url + "pay/" + order, loadedUrl(screen));
        assertTrue(device.texts().contains("₹750"));
        assertEquals("vaderDepositRequest", paidOnNextPoll(screen, order).getString("request"));
    }

    private Activity innopayUpiPaid(String amount) throws Exception {
        Activity screen = open(NewInnopayActivity.class, "AMOUNT", amount, "GATEWAY", "innopay", "REQ_BY", "innopay");
        // The first outside intent is the chooser; the UPI intent it offers sits in its
        // EXTRA_INTENT, which is where Intent.createChooser puts it.
        Intent chooser = device.outside.get(0);
        Intent upi = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The payee is "pay." plus the lower-cased order id plus "@upi", so order ORD1001 gives
        // pa=pay.ord1001@upi; the call to order(amount) here also checks the order's amount and
        // account.
        assertTrue(upi.getDataString().startsWith("upi://pay?pa=pay." + order(amount).toLowerCase() + "@upi"));
        // The amount must be followed by "&" as well, so "&am=400&" does not match a link carrying
        // am=4000.
        assertTrue(upi.getDataString().contains("&am=" + amount + "&"));
        // back from the UPI app
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
        device.idle();
        // After the UPI app returns, the screen must show its loader while it waits for polls.
        assertTrue(shows(screen, R.id.layoutLoader));
        return screen;
    }

    @Test
    public void newInnopayAsksTheUpiChooserThenDepositsWhenPaid() throws Exception {
        Activity screen = innopayUpiPaid("400");
        // Still the Innopay order, since nothing else has created one.
        String order = device.server.lastOrderId();
        // Back while the screen waits for payment must not close it.
        device.back();
        assertFalse(screen.isFinishing());
        JSONObject deposit = paidOnNextPoll(screen, order);
        assertEquals("InnopayRequest", deposit.getString("request"));
        // The transaction id must come from the paid poll, which reports "TXN" followed by the
        // order id.
        assertEquals("TXN" + order, deposit.getString("transaction_id"));
    }

    @Test
    public void newInnopayFailsAfterThirtySecondsUnpaid() throws Exception {
        Activity screen = innopayUpiPaid("900");
        // Twenty seconds in, the timer still reads "Wait: ..." and no result is shown; eleven more
        // seconds, thirty-one in all, pass the thirty-second limit and the failure panel appears.
        device.advance(Duration.ofSeconds(20));
        assertTrue(text(screen, R.id.lblTimer).startsWith("Wait: "));
        assertFalse(shows(screen, R.id.layout_success));
        device.advance(Duration.ofSeconds(11));
        assertTrue(shows(screen, R.id.layout_success));
        assertEquals("Transaction Failed", text(screen, R.id.lblDesc));
        // The request count must stay the same over six more seconds, which proves polling stopped
        // at the timeout.
        long requests = device.server.requests();
        device.advance(Duration.ofSeconds(6));
        assertEquals(requests, device.server.requests());
        // Once the failure shows, back finishes the screen.
        device.back();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newInnopayAsksAgainAfterAFailedPollOrReport() throws Exception {
        // Polls answer 500 from the start and are then cut off (0) for three seconds; the screen
        // must keep polling through both.
        device.server.fail("/api/InnopayUPILoop", 500);
        Activity screen = innopayUpiPaid("400");
        String order = device.server.lastOrderId();
        device.server.fail("/api/InnopayUPILoop", 0);
        device.advance(Duration.ofSeconds(3));
        device.server.fail("/api/InnopayUPILoop", null);
        // Now the poll sees the order paid but the deposit report is cut off, so six seconds pass
        // with no result shown.
        device.server.fail("/api/InnopayRequest", 0);
        device.server.markPaid(order);
        device.advance(Duration.ofSeconds(6));
        assertFalse(shows(screen, R.id.layout_success));
        device.server.fail("/api/InnopayRequest", null);
        // With the report path served again, the next try within three seconds must file the
        // deposit and show the result.
        device.advance(Duration.ofSeconds(3));
        assertTrue(shows(screen, R.id.layout_success));
        assertEquals("TXN" + order, device.server.order(order).getJSONObject("deposit").getString("transaction_id"));
    }

    @Test
    public void aDepositTheServerRefusesShowsTheFailurePanel() throws Exception {
        // Signs in under an account whose deposits the server refuses, instead of the account that
        // open uses.
        device.signIn("9000000004", "1234");
        Activity screen = device.launch(Pay365Activity.class, "AMOUNT", "500", "GATEWAY", "365Pay", "REQ_BY", "pay365");
        device.server.markPaid(device.server.lastOrderId());
        // The first poll after payment sees the order paid; the refused deposit must bring up the
        // payment_failed text and leave no deposit stored.
        device.advance(Duration.ofSeconds(3));
        assertTrue(shows(screen, R.id.layout_success));
        assertEquals(screen.getString(R.string.payment_failed), text(screen, R.id.lblDesc));
        assertFalse(device.server.order(device.server.lastOrderId()).has("deposit"));
    }

    @Test
    public void anOrderTheServerRefusesShowsItsMessage() throws Exception {
        // Points the saved session at an account the server does not know, so every order request
        // below is refused.
        SharedData.setStr("DP_ID", "DP9999");
        SharedData.setStr("MOBILE", "9999999999");
        for (Class<? extends Activity> screen : Arrays.asList(Pay365Activity.class, UBConnectPayActivity.class,
                DeluxpayActivity.class, NewInnopayActivity.class, VaderPayActivity.class, FonePaisaActivity.class)) {
            device.launch(screen, "AMOUNT", "500", "GATEWAY", "g", "REQ_BY", "r");
            // The class name is the assertion message, so a failure names the screen.
            assertTrue(screen.getSimpleName(), device.texts().contains("Account not found"));
            device.click("OK");
        }
        // Null shows that none of the screens got an order created.
        assertNull(device.server.lastOrderId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedRequestHidesTheLoaderAndSaysSo() throws Exception {
        device.signIn("9876543210", "1234");
        // screen, failing path, its HTTP status (0: the connection is cut)
        Object[][] cases = {{MPSAPaymentActivity.class, "/api/getCustomerMpsa", 500},
                {MPSAPaymentActivity.class, "/api/getCustomerMpsa", 0}, {MPSAPaymentActivity.class, "/mpsa/Debit", 0},
                {DeluxpayActivity.class, "/api/RushpayReq", 0}, {FonePaisaActivity.class, "/api/ProfileView", 0},
                {FonePaisaActivity.class, "/api/FonePaisa", 500}, {InnopayActivity.class, "/api/InnopayData", 0},
                {PayFairUPIActivity.class, "/api/ProfileView", 500}, {PayFairUPIActivity.class, "/api/payfairUPI", 0},
                {Pay365Activity.class, "/api/pay365Req", 0}, {PayConnectActivity.class, "/api/payconnectReq", 0},
                {PayfairActivity.class, "/api/ProfileView", 0}, {PayfairActivity.class, "/api/payfair", 0},
                {PayfairActivity.class, "/api/payfair", 500}, {UBConnectPayActivity.class, "/api/UBconnectReq", 0},
                {VaderPayActivity.class, "/api/ProfileView", 0}, {VaderPayActivity.class, "/api/vaderpay", 500},
                {NewInnopayActivity.class, "/api/InnopayUPI", 0}, {DepositActivity.class, "/api/PaymentGatewayList", 0}};
        for (Object[] c : cases) {
            // Label for the assertion messages, such as "PayfairActivity /api/payfair 500".
            String which = ((Class<?>) c[0]).getSimpleName() + " " + c[1] + " " + c[2];
            device.server.fail((String) c[1], (Integer) c[2]);
            Activity screen = device.launch((Class<? extends Activity>) c[0], "AMOUNT", "500", "GATEWAY", "g", "REQ_BY", "r", "item", "NB");
            // After a failure the loader must be hidden and the request_failed dialog shown.
            assertFalse(which, device.loading());
            assertTrue(which, device.texts().contains(screen.getString(R.string.request_failed)));
            device.click("OK");
            // Serves the path again before the next case; otherwise the 500 on "/api/ProfileView"
            // from the first PayFairUPIActivity case would still be failing during the next case,
            // which targets "/api/payfairUPI".
            device.server.fail((String) c[1], null);
        }
    }

    @Test
    public void backAsksBeforeLeavingAPaymentScreen() throws Exception {
        Activity screen = open(PayConnectActivity.class, "AMOUNT", "500", "GATEWAY", "PayConnect");
        // The first back must ask with exit_webview_desc; No keeps the screen open, and only a
        // second back answered with Yes finishes it.
        device.back();
        assertTrue(device.texts().contains(screen.getString(R.string.exit_webview_desc)));
        device.click("No");
        assertFalse(screen.isFinishing());
        device.back();
        device.click("Yes");
        assertTrue(screen.isFinishing());
    }
}
