package com.baidu.firebase.fcm;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.core.R;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Firebase推送
 */
public class BdFirebaseMessagingActivity extends Activity {
    private static final String TAG = BdFirebaseMessagingActivity.class.getSimpleName();
    private Button subscribeButton;
    private Button tokenButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bdp_activity_firebase_messaging);
        subscribeButton = (Button) findViewById(R.id.btn_subscribe);
        tokenButton = (Button) findViewById(R.id.btn_token);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.default_notification_channel_name);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_LOW));
        }

        // Handle possible data accompanying notification message.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.info(TAG, "Key: " + key + " Value: " + value);
            }
        }


        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(TAG, "Subscribing to weather topic");
                FirebaseMessaging.getInstance().subscribeToTopic("weather")
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = "Subscribe failed";
                                if (task.isSuccessful()) {
                                    msg = "Subscribed";
                                }
                                Logger.info(TAG, msg);
                            }
                        });
            }
        });


        tokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    Logger.warn("获取推送失败 fetching FCM registration token task");
                                    return;
                                }

                                // Get new FCM registration token
                                String token = task.getResult();

                                Toast.makeText(BdFirebaseMessagingActivity.this, token, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }
}
