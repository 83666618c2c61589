/*
 * Stand-in for Firebase Cloud Messaging's service base class: a Service that receives no messages
 * here, since no push connection exists.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("FirebaseMessaging", "onBind " + intent);
        return null;
    }
}
