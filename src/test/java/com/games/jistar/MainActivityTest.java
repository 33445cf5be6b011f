/*
 * Drives MainActivity under Robolectric through the Device harness, signed in as one account
 * before each test and stopped after it. The tests cover tab switching and the exit prompt on
 * back, sending the messaging token to the server and registering Pushwoosh, opening a tab from a
 * notification extra, the order of permission requests, and the screen and extras each button
 * opens. tab and active read the shown fragment and the bottom bar's selected index, so checks see
 * both the content and the highlighted tab.
 */
package com.games.jistar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.games.jistar.fragment.HelpFragment;
import com.games.jistar.fragment.HomeFragment;
import com.games.jistar.fragment.ProfileFragment;
import com.games.jistar.fragment.ReportFragment;
import com.games.jistar.transaction.DepositActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pushwoosh.Pushwoosh;

import me.ibrahimsn.lib.SmoothBottomBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Device device = new Device();

    @Before
    public void signIn() throws Exception {
        device.signIn("9876543210", "1234");
    }

    @After
    public void stop() {
        device.stop();
    }

    private Fragment tab() {
        return ((MainActivity) device.current()).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private int active() {
        return ((SmoothBottomBar) device.current().findViewById(R.id.bottomBar)).getItemActiveIndex();
    }

    @Test
    public void tabsSwitchAndBackReturnsHomeThenAsksToExit() {
        device.launch(MainActivity.class);
        assertTrue(tab() instanceof HomeFragment);
        device.click("Report");
        assertTrue(tab() instanceof ReportFragment);
        device.click("Profile");
        assertTrue(tab() instanceof ProfileFragment);
        device.click("Help");
        assertTrue(tab() instanceof HelpFragment);
        // Back from another tab returns to Home rather than to the previous tab, and the bar
        // highlight follows to index 0.
        device.back();
        assertTrue(tab() instanceof HomeFragment);
        assertEquals(0, active());

        MainActivity main = (MainActivity) device.current();
        // Back on Home asks for confirmation: No keeps the activity running, and Yes finishes it.
        device.back();
        device.click(main.getString(R.string.no));
        assertFalse(main.isFinishing());
        device.back();
        device.click(main.getString(R.string.yes));
        assertTrue(main.isFinishing());
    }

    @Test
    public void startSendsPushTokenAndRegistersPushwoosh() throws Exception {
        device.launch(MainActivity.class);
        // The harness's server stores the token under the signed-in account, DP1001.
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(),
                device.server.account("DP1001").getString("token"));
        assertTrue(Pushwoosh.getInstance().isRegistered());
    }

    @Test
    public void notificationLaunchShowsHelpAndClearsTheNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted beforehand so the test can see that a launch with noti_fragment set to help
        // removes it.
        manager.notify(10, new Notification());
        device.launch(MainActivity.class, "noti_fragment", "help");
        assertTrue(tab() instanceof HelpFragment);
        assertEquals(3, active());
        assertNull(shadowOf(manager).getNotification(10));
    }

    @Test
    public void asksForContactsUnlessReadIsGrantedThenForNotifications() {
        ShadowActivity.PermissionsRequest request = shadowOf(device.launch(MainActivity.class)).getLastRequestedPermission();
        // Without READ_CONTACTS, the first request asks for both contacts permissions under code
        // 100; once READ_CONTACTS is granted, a fresh launch skips that and asks for
        // POST_NOTIFICATIONS under code 1.
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        request = shadowOf(device.launch(MainActivity.class)).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
    }

    @Test
    public void tabButtonsOpenDepositAndThePinScreenForEachCaller() {
        MainActivity main = (MainActivity) device.launch(MainActivity.class);
        device.click("btnDeposit");
        assertTrue(device.current() instanceof DepositActivity);
        // Deposit opens directly, with no PIN screen in between, and sets the payment method extra
        // to "sdk".
        assertEquals("sdk", device.current().getIntent().getStringExtra("innopay_peyment_method"));

        // Each row gives the button id, the expected TYPE extra and the expected ACTIVITY extra.
        // Only btnWithdraw is reached from the Home tab; the rest are reached after switching to
        // Profile.
        String[][] buttons = {{"btnWithdraw", "check", "withdraw"}, {"btnMyProfile", "check", "my_profile"},
                {"btnBankDetails", "check", "bank"}, {"btnChangePin", "pin_change", "account"}};
        for (String[] button : buttons) {
            // Relaunching puts each row back on the Home tab before its clicks.
            device.launch(MainActivity.class);
            if (!button[0].equals("btnWithdraw")) device.click("Profile");
            device.click(button[0]);
            assertTrue(device.current() instanceof PasscodeActivity);
            assertEquals(button[1], device.current().getIntent().getStringExtra("TYPE"));
            assertEquals(button[2], device.current().getIntent().getStringExtra("ACTIVITY"));
        }
    }
}
