/*
 * Stand-in for Firebase Cloud Messaging: topic subscriptions are kept in memory, and the
 * registration token is derived from this app on this device (SHA-256 of the package name,
 * ANDROID_ID and build fingerprint), so it stays the same for one app install on one device.
 */
package com.google.firebase.messaging;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;

    private final Set<String> topics = new CopyOnWriteArraySet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Log.i(TAG, "subscribeToTopic " + topic);
        if (topic == null || topic.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("invalid topic"));
        }
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<String> getToken() {
        Application app = currentApplication();
        if (app == null) {
            Log.i(TAG, "getToken: no application");
            return Tasks.forException(new IllegalStateException("no application"));
        }
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        String input = app.getPackageName() + "|" + androidId + "|" + Build.FINGERPRINT;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            String token = sb.substring(0, 22) + ":" + sb.substring(22);
            Log.i(TAG, "getToken " + token);
            return Tasks.forResult(token);
        } catch (Exception e) {
            Log.e(TAG, "getToken", e);
            return Tasks.forException(e);
        }
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
