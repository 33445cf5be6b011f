/*
 * Reports whether a call comes under 1000 ms after the previous call, timed on one static clock
 * shared app-wide. The first call returns false, and every call restarts the timer.
 */
package com.games.jistar.utils;

import android.os.SystemClock;

public class SafeClick {
    private static long lastClickTime = 0;

    public static boolean clickWithinASecond() {
        long now = SystemClock.elapsedRealtime();
        boolean within = lastClickTime != 0 && now - lastClickTime < 1000;
        lastClickTime = now;
        return within;
    }
}
