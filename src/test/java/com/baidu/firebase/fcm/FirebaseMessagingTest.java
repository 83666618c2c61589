package com.baidu.firebase.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.baidu.game.publish.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The Firebase messaging screens and service, started as Android does on a notification tap or
 * message (nothing in the SDK starts them).
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingTest {

    @Test
    public void messagingScreenSubscribesToTheTopicAndShowsTheToken() {
        BdFirebaseMessagingActivity screen = Robolectric.buildActivity(BdFirebaseMessagingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BdFirebaseMessagingActivity.class)
                        .putExtra("campaign", "spring")).setup().get();
        assertNotNull(screen.getSystemService(NotificationManager.class)
                .getNotificationChannel(screen.getString(R.string.default_notification_channel_id)));
        screen.findViewById(R.id.btn_subscribe).performClick();
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .anyMatch(item -> item.msg.equals("subscribeToTopic weather")));
        assertTrue(ShadowLog.getLogsForTag("BaiduPublishSDK").stream()
                .anyMatch(item -> item.msg.equals("[BdFirebaseMessagingActivity] Subscribed")));
        screen.findViewById(R.id.btn_token).performClick();
        String token = ShadowToast.getTextOfLatestToast();
        assertTrue(ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .anyMatch(item -> item.msg.equals("getToken " + token)));
    }

    @Test
    public void webScreenLoadsThePageItsExtrasBuild() {
        WebView web = Robolectric.buildActivity(BdFirebaseMessagingWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BdFirebaseMessagingWebActivity.class)
                        .putExtra("link", "https://example.com/news")).setup().get()
                .findViewById(R.id.bdp_webView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("link=https://example.com/news?", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void messagingServiceIsTheAppsMessagingEventHandler() {
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT")
                        .setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0);
        assertEquals(BdFirebaseMessagingService.class.getName(), found.get(0).serviceInfo.name);
    }
}
