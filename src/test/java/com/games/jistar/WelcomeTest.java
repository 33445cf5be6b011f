/*
 * Checks that with nobody signed in the launcher opens WelcomeActivity showing a Login entry, and
 * that tapping it opens exactly LoginActivity.
 */
package com.games.jistar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.games.jistar.auth.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private final Device device = new Device();

    @After
    public void stop() {
        device.stop();
    }

    @Test
    public void launcherSignedOutShowsWelcomeAndLoginOpensSignIn() {
        assertTrue(device.launch() instanceof WelcomeActivity);
        assertTrue(device.texts().contains("Login"));
        device.click("Login");
        assertEquals(LoginActivity.class, device.current().getClass());
    }
}
