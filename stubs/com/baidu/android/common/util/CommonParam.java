/*
 * Stand-in for the maker's common-parameter utility. getCUID derives the device's CUID from its
 * ANDROID_ID (the upper-case MD5 hex of it). Each call logs what it answers.
 */
package com.baidu.android.common.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class CommonParam {

    private static final String TAG = "CommonParam";

    public static String getCUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        String cuid = "";
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            cuid = sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "getCUID", e);
        }
        Log.d(TAG, "getCUID " + cuid);
        return cuid;
    }
}
