// Stand-in for com.pushwoosh.Pushwoosh (the Pushwoosh push SDK, not served here): it only records
// that the app asked to register.
package com.pushwoosh;

import android.util.Log;

public class Pushwoosh {
    private static final String TAG = "Pushwoosh";
    private static final Pushwoosh instance = new Pushwoosh();
    private boolean registered;

    public static Pushwoosh getInstance() {
        return instance;
    }

    public void registerForPushNotifications() {
        registered = true;
        Log.d(TAG, "registerForPushNotifications");
    }

    public boolean isRegistered() {
        return registered;
    }
}
