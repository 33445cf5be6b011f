/*
 * Uses the device's movable clock to check how payment screens poll the server for order status.
 * While unpaid they send one request every three seconds, then a deposit request once a poll sees
 * payment, and nothing after that. It also checks that MPSA deposits only on the statuses the test
 * names, and that three other gateway screens copy the gateway status into the deposit.
 */
package com.games.jistar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.games.jistar.pg.DeluxpayActivity;
import com.games.jistar.pg.MPSAPaymentActivity;
import com.games.jistar.transaction.Pay365Activity;
import com.games.jistar.transaction.PayConnectActivity;
import com.games.jistar.transaction.UBConnectPayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class PollRulesTest {

    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    /** Requests the server answers while the clock moves on by this many seconds. */
    private long requestsIn(int seconds) {
        // Counts every server request in the window, not only status polls, so a deposit request
        // adds to the total.
        long before = device.server.requests();
        device.advance(Duration.ofSeconds(seconds));
        return device.server.requests() - before;
    }

    @Test
    public void pollsRepeatEveryThreeSecondsUntilPaidThenStop() throws Exception {
        device.signIn("9876543210", "1234");
        device.launch(Pay365Activity.class, "AMOUNT", "500", "GATEWAY", "365Pay", "REQ_BY", "pay365");
        assertEquals(1, requestsIn(2));
        assertEquals(1, requestsIn(3));
        assertEquals(2, requestsIn(6));
        device.server.markPaid(device.server.lastOrderId());
        assertEquals(2, requestsIn(3));
        assertTrue(device.server.order(device.server.lastOrderId()).has("deposit"));
        assertEquals(0, requestsIn(9));
    }

    @Test
    public void mpsaDepositsOnlyForStatusA0OrTR12AndKeepsPollingOtherwise() throws Exception {
        device.signIn("9876543210", "1234");
        Activity screen = device.launch(MPSAPaymentActivity.class, "AMOUNT", "500", "GATEWAY", "mpsa", "REQ_BY", "mpsa");
        String order = device.server.lastOrderId();
        device.advance(Duration.ofSeconds(3));
        device.server.markPaid(order, "A5");
        // Status A5 is not a paying status, so three more polls run, one per 3 s, and no deposit
        // is made.
        assertEquals(3, requestsIn(9));
        assertFalse(device.server.order(order).has("deposit"));
        device.server.markPaid(order, "TR12");
        device.advance(Duration.ofSeconds(3));
        // TR12 deposits on the next poll, shows the success panel and stops polling.
        assertTrue(device.server.order(order).has("deposit"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_success).getVisibility());
        assertEquals(0, requestsIn(6));
    }

    @Test
    public void rushpayPayConnectAndUbPassTheGatewayStatusOn() throws Exception {
        device.signIn("9876543210", "1234");
        for (Class<? extends Activity> screen : Arrays.asList(DeluxpayActivity.class, PayConnectActivity.class,
                UBConnectPayActivity.class)) {
            device.launch(screen, "AMOUNT", "500", "GATEWAY", "g", "REQ_BY", "r", "item", "UPI");
            // The test relies on each launched screen creating its own order, so lastOrderId is
            // the order just made.
            String order = device.server.lastOrderId();
            device.server.markPaid(order, "captured");
            device.advance(Duration.ofSeconds(3));
            // The screen name is the failure message, so a failing pass of the loop names its
            // screen.
            assertEquals(screen.getSimpleName(), "captured", device.server.order(order).getJSONObject("deposit").getString("status"));
        }
    }
}
