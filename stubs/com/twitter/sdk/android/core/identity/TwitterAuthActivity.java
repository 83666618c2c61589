/*
 * Stand-in for Twitter Kit's own authorization screen: a small form where the user (in tests, the
 * test) enters the user id (digits), screen name, token and secret and authorizes, or cancels.
 * The result Intent carries what was entered (extras EXTRA_*; a test may also put EXTRA_ERROR).
 * TwitterAuthClient reads it back.
 */
package com.twitter.sdk.android.core.identity;

import android.os.Bundle;

import com.baidu.game.publish.stub.StubFormActivity;
import com.twitter.sdk.android.core.Twitter;

public class TwitterAuthActivity extends StubFormActivity {

    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_SCREEN_NAME = "screen_name";
    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_SECRET = "ts";
    public static final String EXTRA_ERROR = "error";
    static final String EXTRA_CONSUMER_KEY = "consumer_key";

    /** View ids of the form, for a test to fill it in. */
    public static final int ID_USER_ID = 0x7f0a0021;
    public static final int ID_SCREEN_NAME = 0x7f0a0022;
    public static final int ID_TOKEN = 0x7f0a0023;
    public static final int ID_SECRET = 0x7f0a0024;
    public static final int ID_AUTHORIZE = 0x7f0a0025;
    public static final int ID_CANCEL = 0x7f0a0026;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Twitter.getInstance().log("authorization screen for consumerKey="
                + getIntent().getStringExtra(EXTRA_CONSUMER_KEY));
        field(ID_USER_ID, EXTRA_USER_ID, "Twitter user id");
        field(ID_SCREEN_NAME, EXTRA_SCREEN_NAME, "Screen name");
        field(ID_TOKEN, EXTRA_TOKEN, "Token");
        field(ID_SECRET, EXTRA_SECRET, "Secret");
        buttons(ID_AUTHORIZE, "Authorize", ID_CANCEL);
    }
}
