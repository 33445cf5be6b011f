/*
 * Exercises DepositActivity across its main paths: the gateway list, reviews, note and preset
 * amounts, and the refusal dialogs for bad input and failed server calls. It also checks the
 * screen and extras each gateway row opens, per-gateway minimum amounts, the DeluxePay paymode
 * dialog, the three extra buttons, the Cashfree SDK result, and sign-out when the account is bound
 * to another device. Accounts differ by mobile: 9876543210 deposits normally, 9000000004 is
 * blocked and 9000000003 has an incomplete profile. The innopay_peyment_method extra decides which
 * Innopay screen the Innopay UPI row opens.
 */
package com.games.jistar.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.games.jistar.MainActivity;
import com.games.jistar.R;
import com.games.jistar.auth.LoginActivity;
import com.games.jistar.myaccount.MyProfileActivity;
import com.games.jistar.pg.DeluxpayActivity;
import com.games.jistar.pg.FonePaisaActivity;
import com.games.jistar.pg.InnopayActivity;
import com.games.jistar.pg.MPSAPaymentActivity;
import com.games.jistar.pg.MaldoPayActivity;
import com.games.jistar.pg.OsPayActivity;
import com.games.jistar.pg.PayFairUPIActivity;
import com.games.jistar.pg.PaymeroActivity;
import com.games.jistar.pg.PaytmActivity;
import com.games.jistar.utils.SharedData;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class DepositActivityTest {

    /**
     * The refusal text for a too-small amount; tests append the floor, for example 100 or 200.
     */
    private static final String MIN = "Minimum amount should be ₹ ";

    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    /**
     * Returns the screen already cast, so tests can read its fields and views.
     */
    private DepositActivity open(String mobile, String innopay) throws Exception {
        device.signIn(mobile, "1234");
        return (DepositActivity) device.launch(DepositActivity.class, "innopay_peyment_method", innopay);
    }

    /**
     * Selects the gateway row by its visible text when one is given, then presses deposit. It
     * returns the started gateway screen on success, or DepositActivity when refused.
     */
    private Activity deposit(String amount, String gateway) {
        device.type("txtDeposit", amount);
        if (gateway != null) device.click(gateway);
        device.click("btnDeposit");
        return device.current();
    }

    // the refusal dialog shows message, OK closes it, and the button is free again half a second later
    private void refused(String message) {
        // The full list of texts on screen is the failure message, so a failed match shows what
        // was there.
        assertTrue(device.texts().toString(), device.texts().contains(message));
        device.click("OK");
        // One second covers the half-second button lock with room to spare.
        device.advance(Duration.ofSeconds(1));
    }

    @Test
    public void screenListsActiveGatewaysReviewsNoteAndPresetsFillAmount() throws Exception {
        DepositActivity screen = open("9876543210", "sdk");
        // RecyclerView's getChildCount counts only attached rows, so all 19 must be laid out for
        // the exact list below to match.
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.lblGatewayName)).getText().toString());
        }
        assertEquals(Arrays.asList("MaldoPay", "WorldPay", "365 Pay", "Vader Pay", "Paytm", "FonePaisa", "Paymero",
                "UBank Connect", "PayFair", "PayConnect", "DeluxePay", "OsPay", "NotionPay", "MPSA", "Cashfree",
                "Instamojo", "PayFair UPI", "H Pay UPI", "Innopay UPI"), rows);
        List<String> texts = device.texts();
        assertTrue(texts.contains("Suresh M."));
        assertTrue(texts.contains("Deposit reached my wallet in a minute."));
        assertTrue(texts.contains("Deposits are credited once the payment is confirmed."));
        // Each preset chip, labelled ₹ and the amount, fills the field with the bare number and
        // the amount label with ₹, a space and the number.
        for (String amount : new String[]{"500", "1000", "2000", "5000", "10000", "50000", "100000"}) {
            device.click("₹" + amount);
            assertEquals(amount, ((TextView) screen.findViewById(R.id.txtDeposit)).getText().toString());
            assertEquals("₹ " + amount, ((TextView) screen.findViewById(R.id.lblAmt)).getText().toString());
        }
    }

    @Test
    public void depositRefusesWithItsDialogAndFreesTheButton() throws Exception {
        DepositActivity screen = open("9876543210", "sdk");
        device.click("btnDeposit");
        refused(screen.getString(R.string.enter_deposit_amount));
        deposit("500", null);
        refused(screen.getString(R.string.select_payment_gateway));
        // 99 on 365 Pay is below its floor of 100.
        deposit("99", "365 Pay");
        refused(MIN + "100");
        deposit("500", "Instamojo");
        refused("This payment gateway doesn't implemented.");
        // Pressing deposit again keeps Instamojo selected and refuses the same way.
        device.click("btnDeposit");
        refused("This payment gateway doesn't implemented.");
        // Sets the selected gateway key directly, bypassing the list.
        screen.selected_reserve_key = "razorpay";
        device.click("btnDeposit");
        refused("This payment gateway doesn't implemented.");
        // The selection is still razorpay, so getting request_failed instead of the unimplemented
        // message shows the ProfileView call comes before the gateway check. Codes 0 and 500 both
        // fail it.
        device.server.fail("/api/ProfileView", 0);
        device.click("btnDeposit");
        refused(screen.getString(R.string.request_failed));
        device.server.fail("/api/ProfileView", 500);
        device.click("btnDeposit");
        refused(screen.getString(R.string.request_failed));
        // null ends the failure, and the server then answers Account not found for DP9999; all
        // these refusals leave the same screen current.
        device.server.fail("/api/ProfileView", null);
        SharedData.setStr("DP_ID", "DP9999");
        device.click("btnDeposit");
        refused("Account not found");
        assertTrue(device.current() == screen);

        // screen is still the earlier instance, used below only to read string resources.
        open("9000000004", "sdk");
        deposit("500", "365 Pay");
        refused(screen.getString(R.string.deposit_block_desc));

        open("9000000003", "sdk");
        deposit("500", "365 Pay");
        // An incomplete profile is not a plain refusal: OK on its dialog opens MyProfileActivity.
        assertTrue(device.texts().contains(screen.getString(R.string.complete_your_profile)));
        device.click("OK");
        assertEquals(MyProfileActivity.class, device.current().getClass());
    }

    @Test
    public void eachGatewayOpensItsScreenWithAmountGatewayAndRequester() throws Exception {
        // row, screen, REQ_BY passed (null: not passed)
        Object[][] routes = {
                {"MaldoPay", MaldoPayActivity.class, "maldopay"}, {"WorldPay", WorldPayActivity.class, "worldpay"},
                {"365 Pay", Pay365Activity.class, "pay365"}, {"Vader Pay", VaderPayActivity.class, "vaderpay"},
                {"PayFair UPI", PayFairUPIActivity.class, "payfairupi"}, {"H Pay UPI", PayHPGActivity.class, "payh"},
                {"Paytm", PaytmActivity.class, "paytm"}, {"FonePaisa", FonePaisaActivity.class, "fonepaisa"},
                {"Paymero", PaymeroActivity.class, null}, {"UBank Connect", UBConnectPayActivity.class, null},
                {"PayFair", PayfairActivity.class, null}, {"PayConnect", PayConnectActivity.class, null},
                {"Innopay UPI", NewInnopayActivity.class, "innopay"}, {"OsPay", OsPayActivity.class, "ospay"},
                {"NotionPay", NotionPayActivity.class, "notionpay"}, {"MPSA", MPSAPaymentActivity.class, "mpsa"}};
        // A fresh DepositActivity is launched for each row, so every route starts from an empty
        // form.
        device.signIn("9876543210", "1234");
        for (Object[] route : routes) {
            device.launch(DepositActivity.class, "innopay_peyment_method", "sdk");
            Intent started = deposit("500", (String) route[0]).getIntent();
            assertEquals((String) route[0], route[1], device.current().getClass());
            assertEquals("500", started.getStringExtra("AMOUNT"));
            // GATEWAY repeats the row label for every route except Paymero, which passes none.
            assertEquals(route[1] == PaymeroActivity.class ? null : route[0], started.getStringExtra("GATEWAY"));
            assertEquals(route[2], started.getStringExtra("REQ_BY"));
        }
        device.launch(DepositActivity.class, "innopay_peyment_method", "web");
        // With web instead of sdk, the Innopay UPI row opens InnopayActivity rather than
        // NewInnopayActivity.
        assertEquals(InnopayActivity.class, deposit("500", "Innopay UPI").getClass());
    }

    @Test
    public void gatewaysWithTheirOwnFloorRefuseBelowIt() throws Exception {
        open("9876543210", "sdk");
        // MaldoPay's floor is 200, so 150 is refused.
        deposit("150", "MaldoPay");
        refused(MIN + "200");
        // OsPay and NotionPay refuse 499 with the 100 message, and WorldPay refuses 99 with the
        // same text.
        deposit("499", "OsPay");
        refused(MIN + "100");
        deposit("499", "NotionPay");
        refused(MIN + "100");
        deposit("99", "WorldPay");
        refused(MIN + "100");
        // No refused amount leaves the deposit screen.
        assertEquals(DepositActivity.class, device.current().getClass());
    }

    @Test
    public void deluxePayAsksForAPaymodeThenOpensDeluxpayWithIt() throws Exception {
        open("9876543210", "sdk");
        deposit("500", "DeluxePay");
        // The paymode dialog offers UPI, Net Banking and Wallet.
        assertTrue(device.texts().containsAll(Arrays.asList("UPI", "Net Banking", "Wallet")));
        device.click("btndialogOk");
        // OK with nothing chosen gives a No Selection toast and leaves the dialog open for
        // btndialog to close.
        assertEquals("No Selection", ShadowToast.getTextOfLatestToast());
        device.click("btndialog");
        assertTrue(!device.texts().contains("Net Banking"));
        // After the dialog closes, one second passes so the deposit button can be pressed again.
        device.advance(Duration.ofSeconds(1));
        device.click("btnDeposit");
        device.click("Net Banking");
        device.click("btndialogOk");
        Intent started = device.current().getIntent();
        assertEquals(DeluxpayActivity.class, device.current().getClass());
        // Net Banking is passed on as item NB, with REQ_BY rushpay.
        assertEquals("NB", started.getStringExtra("item"));
        assertEquals("500", started.getStringExtra("AMOUNT"));
        assertEquals("DeluxePay", started.getStringExtra("GATEWAY"));
        assertEquals("rushpay", started.getStringExtra("REQ_BY"));
    }

    @Test
    public void secondButtonPaymeroAndPayfairOpenTheirScreens() throws Exception {
        open("9876543210", "sdk");
        device.type("txtDeposit", "0");
        device.click("btnVader");
        // 0 is refused with the 100 message, while 1 then opens Pay365Activity.
        refused(MIN + "100");
        device.type("txtDeposit", "1");
        device.click("btnVader");
        assertEquals(Pay365Activity.class, device.current().getClass());
        assertEquals("1", device.current().getIntent().getStringExtra("AMOUNT"));
        // This button sends GATEWAY 365Pay, whereas the 365 Pay row sends its label, 365 Pay.
        assertEquals("365Pay", device.current().getIntent().getStringExtra("GATEWAY"));

        DepositActivity screen = (DepositActivity) device.launch(DepositActivity.class, "innopay_peyment_method", "sdk");
        device.click("btnPaymero");
        refused(screen.getString(R.string.enter_deposit_amount));
        device.type("txtDeposit", "50");
        // With 50 typed, btnPaymero opens DeluxpayActivity, not PaymeroActivity.
        device.click("btnPaymero");
        assertEquals(DeluxpayActivity.class, device.current().getClass());
        assertEquals("50", device.current().getIntent().getStringExtra("AMOUNT"));

        device.launch(DepositActivity.class, "innopay_peyment_method", "sdk");
        device.type("txtDeposit", "50");
        device.click("btnPayfair");
        assertEquals(PayfairActivity.class, device.current().getClass());
        assertEquals("PayFair", device.current().getIntent().getStringExtra("GATEWAY"));
    }

    @Test
    public void cashfreeTakesATokenAndSendsThePaymentResultAsADeposit() throws Exception {
        DepositActivity screen = open("9876543210", "sdk");
        deposit("2700", "Cashfree");
        String orderId = device.server.lastOrderId();
        // Cashfree order ids start with ORD_ and carry the typed amount.
        assertTrue(orderId.startsWith("ORD_"));
        assertEquals("2700", device.server.order(orderId).getString("amount"));

        // the SDK's payment screen answers unpaid to onActivityResult, which sends the deposit request
        assertEquals(DepositActivity.class, device.current().getClass());
        JSONArray deposits = device.server.account("DP1001").getJSONArray("deposits");
        // The newest deposit on the account is taken as the one this payment sent.
        JSONObject sent = deposits.getJSONObject(deposits.length() - 1);
        assertEquals("Failed", sent.getString("payment_status"));
        assertEquals("2700", sent.getString("amount"));
        assertEquals("Cashfree", sent.getString("get_way"));
        assertEquals("cashfree", sent.getString("request_by"));
        // Both the payment-failed dialog text and the submission notice are on screen.
        assertTrue(device.texts().contains(screen.getString(R.string.dialog_payment_failed)));
        assertTrue(device.texts().contains("Deposit request submitted"));
    }

    @Test
    public void anotherDeviceOnTheAccountSignsOut() throws Exception {
        device.signIn("9876543210", "1234");
        device.launch(MainActivity.class);
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Binding the account to another device id on the server makes the next deposit tap, from
        // MainActivity, sign this device out.
        device.server.account("DP1001").put("deviceId", "another-phone");
        device.click("btnDeposit");
        assertEquals(LoginActivity.class, device.current().getClass());
        // Every activity left on the stack is LoginActivity, so the sign-out clears the rest of
        // the task.
        for (Activity a : device.stack) assertEquals(LoginActivity.class, a.getClass());
        assertEquals("", SharedData.getStr("DP_ID"));
        // The messaging token changes, as it does with a manual logout.
        assertNotEquals(token, FirebaseMessaging.getInstance().getToken().getResult());
    }
}
