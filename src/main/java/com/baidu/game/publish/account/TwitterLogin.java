/*
 * Configures the Twitter SDK with the given consumer and secret keys at construction and starts an
 * authorization flow when attach is called. The auth client is created on the first authorization
 * and reused afterwards. The host passes activity results to handleActivityResult so the client
 * can complete the flow, which reports the session's token, user id and name to onAccountResult, or
 * the failure text to onAccountError. The listener is stored through setLoginListener on each attach.
 */
package com.baidu.game.publish.account;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.baidu.game.publish.base.account.LoginChannel;
import com.baidu.game.publish.base.account.LoginListener;
import com.baidu.game.publish.base.account.third.AuthResult;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.lang.ref.WeakReference;

public class TwitterLogin extends LoginChannel {

    private WeakReference<Activity> activityRef;
    private TwitterAuthClient authClient;

    public TwitterLogin(Activity activity, String consumerKey, String secretKey) {
        activityRef = new WeakReference<>(activity);
        initTwitter(activity, consumerKey, secretKey);
    }

    /**
     * Reassigns activityRef as well, so it points at the activity being configured;
     * Twitter.initialize is static, so the config applies to the whole process.
     */
    private void initTwitter(Activity activity, String consumerKey, String secretKey) {
        activityRef = new WeakReference<>(activity);
        TwitterConfig config = new TwitterConfig.Builder(activity)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(consumerKey, secretKey))
                .debug(false)
                .build();
        Twitter.initialize(config);
    }

    @Override
    public void attach(final LoginListener listener) {
        setLoginListener(listener);
        startAuthorize(activityRef.get(), new AuthCallback() {
        });
    }

    public void startAuthorize(Activity activity, final AuthCallback callback) {
        // The client is built once and reused, so repeated attach calls share one
        // TwitterAuthClient.
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }

        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                loginListener.onAccountResult(getLoginType(),
                        new AuthResult.Builder(result.data.getAuthToken().token)
                                .withUserId(String.valueOf(result.data.getUserId()))
                                .withUserName(result.data.getUserName())
                                .build());
            }

            @Override
            public void failure(TwitterException exception) {
                loginListener.onAccountError(getLoginType(), exception.getMessage());
            }
        });
    }

    @Override
    public LoginPlatform getLoginType() {
        return LoginPlatform.TWITTER;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (authClient != null) {
            // Every result is handed to the client whatever the requestCode was.
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public interface AuthCallback {

    }
}
