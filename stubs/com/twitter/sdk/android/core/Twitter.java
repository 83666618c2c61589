/*
 * Stand-in for Twitter Kit's Twitter: holds the process-wide configuration set by initialize.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {

    static final String TAG = "TwitterStub";

    private static Twitter instance;

    private final TwitterConfig config;

    private Twitter(TwitterConfig config) {
        this.config = config;
    }

    public static synchronized void initialize(TwitterConfig config) {
        Log.i(TAG, "initialize consumerKey=" + (config.twitterAuthConfig == null ? null
                : config.twitterAuthConfig.getConsumerKey()) + " debug=" + config.debug);
        instance = new Twitter(config);
    }

    public static synchronized Twitter getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    public TwitterAuthConfig getTwitterAuthConfig() {
        return config.twitterAuthConfig;
    }

    public void log(String message) {
        if (config.logger != null) {
            config.logger.i(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }
}
