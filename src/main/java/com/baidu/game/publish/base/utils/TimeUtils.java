/*
 * The SDK's clock. It follows the server's clock: setServerTime keeps the offset between the
 * server's time (from a response) and the device's, and currentTime adds it to the device's time.
 * elapsedToWallClock turns a SystemClock.elapsedRealtime() stamp into that wall-clock time.
 */
package com.baidu.game.publish.base.utils;

import android.os.SystemClock;

public class TimeUtils {

    private static volatile long serverOffset = 0;

    public static void setServerTime(long serverTime) {
        serverOffset = serverTime - System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis() + serverOffset;
    }

    public static long elapsedToWallClock(long elapsedRealtime) {
        return currentTime() - (SystemClock.elapsedRealtime() - elapsedRealtime);
    }
}
