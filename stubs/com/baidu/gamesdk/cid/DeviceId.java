/*
 * Stand-in for the maker's device-id library (com.baidu.gamesdk.cid). The self CUID is derived from
 * the device: an MD5 (hex, upper case) of its ANDROID_ID, build fingerprint and model. There is no
 * trust-chain service here, so the trust-chain CUID is empty and callers fall back to the self one.
 * Each call logs what it answers.
 */
package com.baidu.gamesdk.cid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class DeviceId {

    private static final String TAG = "DeviceId";

    public static String getTrustChainCUID(Context context) {
        Log.d(TAG, "getTrustChainCUID: no trust chain");
        return "";
    }

    public static String getSelfCUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String input = androidId + "|" + Build.FINGERPRINT + "|" + Build.MODEL;
        String cuid = "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            cuid = sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "getSelfCUID", e);
        }
        Log.d(TAG, "getSelfCUID " + cuid);
        return cuid;
    }
}
