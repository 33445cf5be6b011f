/*
 * Drives PasscodeActivity on a Robolectric-run Device through each way it is reached: first login
 * into setting a new PIN, confirming it, checking a stored PIN and routing to the screen named by
 * the ACTIVITY extra, and changing the PIN. It also covers the screen's digit visibility,
 * forgot-PIN, logout, phone-lock and fingerprint controls. Most tests sign in account 9876543210
 * with PIN 1234 and type into otp_view. They then assert on the current activity, SharedData and
 * the records kept by device.server.
 */
package com.games.jistar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.games.jistar.auth.ForgotPasswordActivity;
import com.games.jistar.auth.LoginActivity;
import com.games.jistar.myaccount.MyProfileActivity;
import com.games.jistar.transaction.BankInfoActivity;
import com.games.jistar.transaction.WithdrawActivity;
import com.games.jistar.utils.SharedData;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mukesh.OtpView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    /**
     * JUnit builds a new PasscodeTest for each test method, so every test starts with its own
     * Device rather than sharing one.
     */
    private final Device device = new Device();

    @After
    public void stop() {
        // JUnit runs this after each test, passed or failed, so the device is stopped before the
        // next test's Device is used.
        device.stop();
    }

    /**
     * Reads the text of the view with this id in whichever activity is current at the call, so the
     * result follows the test's navigation.
     */
    private String text(int id) {
        return ((TextView) device.current().findViewById(id)).getText().toString();
    }

    /**
     * Signs in account 9876543210 with PIN 1234, then opens the PIN screen in check mode with the
     * given target name and returns it for direct view access.
     */
    private Activity check(String activity) throws Exception {
        device.signIn("9876543210", "1234");
        return device.launch(PasscodeActivity.class, "TYPE", "check", "ACTIVITY", activity);
    }

    /**
     * An empty mobile shows the enter_mobile_number dialog and 9999999999 is refused as
     * unregistered. 9876543210 saves DP1001, its mobile and a non-empty name, then opens
     * PasscodeActivity with TYPE set_new and ACTIVITY otp.
     */
    @Test
    public void loginStoresAccountAndAsksForNewPin() {
        device.launch(LoginActivity.class);
        device.click("btnLogin");
        assertTrue(device.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.enter_mobile_number)));
        device.click("OK");
        device.type("txtMobile", "9999999999");
        device.click("btnLogin");
        assertTrue(device.texts().contains("Mobile number is not registered"));
        device.click("OK");
        device.type("txtMobile", "9876543210");
        device.click("btnLogin");
        assertEquals("DP1001", SharedData.getStr("DP_ID"));
        assertEquals("9876543210", SharedData.getStr("MOBILE"));
        assertFalse(SharedData.getStr("NAME").isEmpty());
        Activity pin = device.current();
        assertTrue(pin instanceof PasscodeActivity);
        assertEquals("set_new", pin.getIntent().getStringExtra("TYPE"));
        assertEquals("otp", pin.getIntent().getStringExtra("ACTIVITY"));
    }

    /**
     * 9123456780 is account DP1002, as the server lookup below shows. The first four digits only
     * switch the title to confirm_pin_msg, and a mismatching second entry shows error_pin_mismatch
     * and keeps the screen. Only a matching entry opens MainActivity.
     */
    @Test
    public void newPinMustBeConfirmedThenBindsDeviceAndOpensMain() throws Exception {
        device.launch(LoginActivity.class);
        device.type("txtMobile", "9123456780");
        device.click("btnLogin");
        device.type("otp_view", "4321");
        assertEquals(device.current().getString(R.string.confirm_pin_msg), text(R.id.lblTitle));
        device.type("otp_view", "4322");
        assertEquals(device.current().getString(R.string.error_pin_mismatch), text(R.id.lblError));
        assertTrue(device.current() instanceof PasscodeActivity);
        device.type("otp_view", "4321");
        assertTrue(device.current() instanceof MainActivity);
        // The confirmed PIN and Device.ANDROID_ID are both stored on the server account, binding
        // it to this device.
        JSONObject account = device.server.account("DP1002");
        assertEquals("4321", account.getString("pin"));
        assertEquals(Device.ANDROID_ID, account.getString("deviceId"));
    }

    /**
     * With a user signed in, the launcher goes to the PIN check with ACTIVITY splash rather than
     * to the welcome screen.
     */
    @Test
    public void signedInLauncherChecksPinThenOpensMainOnce() throws Exception {
        device.signIn("9876543210", "1234");
        Activity pin = device.launch();
        assertTrue(pin instanceof PasscodeActivity);
        assertEquals("splash", pin.getIntent().getStringExtra("ACTIVITY"));
        // Two digits leave the error empty; only a full four-digit wrong entry gives Incorrect
        // PIN.
        device.type("otp_view", "12");
        assertEquals("", text(R.id.lblError));
        device.type("otp_view", "9999");
        assertEquals("Incorrect PIN", text(R.id.lblError));
        device.type("otp_view", "1234");
        assertTrue(device.current() instanceof MainActivity);
        // Opening MainActivity this way sends no OTP request, unlike the withdraw and kyc routes
        // checked below.
        assertEquals(0, device.server.account("DP1001").getJSONArray("otp_requests").length());

        device.launch(PasscodeActivity.class, "TYPE", "check", "ACTIVITY", "LoginOtp");
        device.type("otp_view", "1234");
        // Two successful checks leave exactly two MainActivity instances on the stack, so each
        // check opens one.
        assertEquals(2, device.stack.stream().filter(a -> a instanceof MainActivity).count());
        assertEquals(0, device.server.account("DP1001").getJSONArray("otp_requests").length());
    }

    @Test
    public void pinCheckOpensTheScreenItsCallerAskedFor() throws Exception {
        // Each target is checked with the same PIN; my_profile must show the signed-in mobile and
        // the server's email for DP1001.
        check("my_profile");
        device.type("otp_view", "1234");
        assertTrue(device.current() instanceof MyProfileActivity);
        assertTrue(device.texts().contains("9876543210"));
        assertTrue(device.texts().contains(device.server.account("DP1001").getString("email")));

        device.launch(PasscodeActivity.class, "TYPE", "check", "ACTIVITY", "withdraw");
        device.type("otp_view", "1234");
        assertTrue(device.current() instanceof WithdrawActivity);

        // withdraw_with leads to the same WithdrawActivity as withdraw.
        device.launch(PasscodeActivity.class, "TYPE", "check", "ACTIVITY", "withdraw_with");
        device.type("otp_view", "1234");
        assertTrue(device.current() instanceof WithdrawActivity);

        device.launch(PasscodeActivity.class, "TYPE", "check", "ACTIVITY", "kyc");
        device.type("otp_view", "1234");
        assertTrue(device.current() instanceof BankInfoActivity);
        // The assertions expect the Withdraw OTP request first, with an 11-character sms_token,
        // and the BankUpdate request from the kyc route second.
        JSONArray otps = device.server.account("DP1001").getJSONArray("otp_requests");
        assertEquals("Withdraw", otps.getJSONObject(0).getString("otp_type"));
        assertEquals(11, otps.getJSONObject(0).getString("sms_token").length());
        assertEquals("BankUpdate", otps.getJSONObject(1).getString("otp_type"));
    }

    @Test
    public void pinCheckForAnyOtherCallerReturnsOk() throws Exception {
        device.signIn("9876543210", "1234");
        // Built with Robolectric directly instead of device.launch, so the test holds the activity
        // and can read the result it sets.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasscodeActivity.class)
                .putExtra("TYPE", "check").putExtra("ACTIVITY", "deposit");
        PasscodeActivity pin = Robolectric.buildActivity(PasscodeActivity.class, intent).setup().get();
        ((OtpView) pin.findViewById(R.id.otp_view)).setText("1234");
        // Idling lets any posted work run, so the finishing state and RESULT_OK are read after the
        // check has completed.
        device.idle();
        assertTrue(pin.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
    }

    @Test
    public void changePinChecksOldPinThenSetsTheNewOne() throws Exception {
        device.signIn("9876543210", "1234");
        // In pin_change mode the first entry is the old PIN. Only after 1234 matches does the
        // title become new_pin_msg, and the new PIN is then typed twice to confirm it.
        device.launch(PasscodeActivity.class, "TYPE", "pin_change", "ACTIVITY", "account");
        device.type("otp_view", "1234");
        assertEquals(device.current().getString(R.string.new_pin_msg), text(R.id.lblTitle));
        device.type("otp_view", "5678");
        device.type("otp_view", "5678");
        assertTrue(device.texts().contains(device.current().getString(R.string.success_pin_change_msg)));
        device.click("OK");

        // A fresh check shows the change was stored: the old PIN now fails and 5678 opens
        // WithdrawActivity.
        device.launch(PasscodeActivity.class, "TYPE", "check", "ACTIVITY", "withdraw");
        device.type("otp_view", "1234");
        assertEquals("Incorrect PIN", text(R.id.lblError));
        device.type("otp_view", "5678");
        assertTrue(device.current() instanceof WithdrawActivity);
    }

    @Test
    public void digitsShowAndHideForgotPinAndLogout() throws Exception {
        Activity pin = check("splash");
        OtpView otp = pin.findViewById(R.id.otp_view);
        // The first tap clears the transformation method so the digits show; the second puts one
        // back to hide them.
        device.click("imgPinVisibility");
        assertNull(otp.getTransformationMethod());
        device.click("imgPinVisibility");
        assertNotNull(otp.getTransformationMethod());

        // Forgot-PIN opens ForgotPasswordActivity with Forget_type pin; going back returns to the
        // PIN screen for the logout steps.
        device.click("layoutForget");
        assertEquals("pin", device.current().getIntent().getStringExtra("Forget_type"));
        assertTrue(device.current() instanceof ForgotPasswordActivity);
        device.back();

        // The messaging token is read before logout, so a different token afterwards shows that
        // logout replaced it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Logout asks for confirmation; Yes clears DP_ID, finishes the PIN screen and opens
        // WelcomeActivity.
        device.click(pin.getString(R.string.log_out));
        device.click("Yes");
        assertTrue(device.current() instanceof WelcomeActivity);
        assertTrue(pin.isFinishing());
        assertEquals("", SharedData.getStr("DP_ID"));
        assertNotEquals(token, FirebaseMessaging.getInstance().getToken().getResult());
    }

    @Test
    public void phoneLockAsksForTheDeviceCredentialInstead() throws Exception {
        // The PHONE_LOCK flag plus a keyguard reporting itself secure make the check start one
        // outside activity for the device credential instead of using the PIN pad.
        SharedData.setStr("PHONE_LOCK", "true");
        KeyguardManager keyguard = (KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        shadowOf(keyguard).setIsDeviceSecure(true);
        Activity pin = check("my_profile");
        assertEquals(1, device.outside.size());
        // The credential screen's success is fed back as RESULT_OK for that recorded intent; after
        // idling, the screen routes to MyProfileActivity as a PIN match would.
        shadowOf(pin).receiveResult(device.outside.get(0), Activity.RESULT_OK, null);
        device.idle();
        assertTrue(device.current() instanceof MyProfileActivity);
    }

    @Test
    public void fingerprintOptionStartsTheBiometricPrompt() throws Exception {
        PasscodeActivity pin = (PasscodeActivity) check("splash");
        // BiometricPrompt shows through a fragment added to the activity, so a non-empty fragment
        // list is the sign that the prompt started.
        device.click("layoutFingerprint");
        assertFalse(pin.getSupportFragmentManager().getFragments().isEmpty());
    }
}
