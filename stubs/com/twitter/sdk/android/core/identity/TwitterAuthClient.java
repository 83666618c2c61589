/*
 * Stand-in for Twitter Kit's TwitterAuthClient: authorize starts the authorization screen (here the
 * stand-in TwitterAuthActivity) for the configured request code, and onActivityResult turns its
 * result Intent into the pending Callback: a token gives success with a TwitterSession, anything
 * else failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pendingCallback;

    public TwitterAuthClient() {
        authConfig = Twitter.getInstance().getTwitterAuthConfig();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        Twitter.getInstance().log("authorize activity=" + activity + " consumerKey=" + authConfig.getConsumerKey());
        pendingCallback = callback;
        activity.startActivityForResult(new Intent(activity, TwitterAuthActivity.class)
                .putExtra(TwitterAuthActivity.EXTRA_CONSUMER_KEY, authConfig.getConsumerKey()), getRequestCode());
    }

    public int getRequestCode() {
        return authConfig.getRequestCode();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Twitter.getInstance().log("onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode
                + " data=" + (data == null ? null : data.getExtras()));
        if (requestCode != getRequestCode() || pendingCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        String token = data == null ? null : data.getStringExtra(TwitterAuthActivity.EXTRA_TOKEN);
        if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(token)) {
            String error = data == null ? null : data.getStringExtra(TwitterAuthActivity.EXTRA_ERROR);
            callback.failure(new TwitterException(TextUtils.isEmpty(error) ? "Authorize failed." : error));
            return;
        }
        long userId;
        try {
            userId = Long.parseLong(data.getStringExtra(TwitterAuthActivity.EXTRA_USER_ID));
        } catch (NumberFormatException e) {
            callback.failure(new TwitterException("Authorize failed: bad user id"));
            return;
        }
        callback.success(new Result<>(new TwitterSession(
                new TwitterAuthToken(token, data.getStringExtra(TwitterAuthActivity.EXTRA_SECRET)),
                userId, data.getStringExtra(TwitterAuthActivity.EXTRA_SCREEN_NAME))));
    }
}
