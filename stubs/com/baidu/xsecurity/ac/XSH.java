/*
 * Stand-in for the maker's risk-control library (XSH), which makes the "zid" security token sent
 * with account requests. This one keeps what init/setDid gave it and answers gzfi with a token
 * derived from the device, the app id, the device id and the call's arguments (SHA-256, hex), so
 * the same inputs give the same token. Each call logs what the SDK handed it.
 */
package com.baidu.xsecurity.ac;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

public class XSH {

    private static final String TAG = "XSH";

    private static String appId;
    private static String did;
    private static boolean agreed;

    public static void init(Context context, String id, String key, int[] types) {
        Log.d(TAG, "init appId=" + id + " types=" + Arrays.toString(types));
        appId = id;
    }

    public static void setAgreePolicy(Context context, boolean agree) {
        Log.d(TAG, "setAgreePolicy " + agree);
        agreed = agree;
    }

    public static void setDid(Context context, String deviceId) {
        Log.d(TAG, "setDid " + deviceId);
        did = deviceId;
    }

    public static String gzfi(Context context, String extra, int type, String data) {
        Log.d(TAG, "gzfi extra=" + extra + " type=" + type + " data=" + data + " agreed=" + agreed);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String input = context.getPackageName() + "|" + androidId + "|" + appId + "|" + did + "|"
                + extra + "|" + type + "|" + data;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "gzfi", e);
            return "";
        }
    }
}
