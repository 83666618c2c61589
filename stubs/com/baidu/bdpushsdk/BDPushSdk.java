/*
 * Stand-in for the maker's push library. initPush registers this app on this device: the ids it
 * reports are derived from the package name and the device's ANDROID_ID (app id from the package,
 * user and channel ids from hashes of both), with a fresh request id per call; the listener is
 * told on the main looper. Each call is logged.
 */
package com.baidu.bdpushsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class BDPushSdk {

    private static final String TAG = "BDPushSdk";

    public interface PushInitListener {
        void onSuccess(String appId, String userId, String channelId, String requestId);
    }

    public BDPushSdk() {
    }

    public static void initPush(Context context, final PushInitListener listener) {
        final Context app = context.getApplicationContext();
        final String packageName = app.getPackageName();
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String appId = hash(packageName).substring(0, 16);
        final String userId = hash("user|" + packageName + "|" + androidId).substring(0, 20);
        final String channelId = hash("channel|" + packageName + "|" + androidId).substring(0, 20);
        final String requestId = UUID.randomUUID().toString();
        Log.i(TAG, "initPush package=" + packageName + " appId=" + appId + " userId=" + userId
                + " channelId=" + channelId + " requestId=" + requestId);
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(appId, userId, channelId, requestId);
            }
        });
    }

    private static String hash(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
