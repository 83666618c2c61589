/*
 * Stand-in for the LINE SDK's own login screen: a small form where the user (in tests, the test)
 * enters the user id, display name and access token and logs in, or cancels. The result Intent
 * carries what was entered (extras EXTRA_*; a cancel carries no token; a test may also put
 * EXTRA_ERROR). LineLoginApi.getLoginResultFromIntent reads it back.
 */
package com.linecorp.linesdk.auth;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.game.publish.stub.StubFormActivity;

public class LineAuthActivity extends StubFormActivity {

    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";
    public static final String EXTRA_ERROR = "error";
    static final String EXTRA_CHANNEL_ID = "channelId";

    /** View ids of the form, for a test to fill it in. */
    public static final int ID_USER_ID = 0x7f0a0031;
    public static final int ID_DISPLAY_NAME = 0x7f0a0032;
    public static final int ID_ACCESS_TOKEN = 0x7f0a0033;
    public static final int ID_LOG_IN = 0x7f0a0034;
    public static final int ID_CANCEL = 0x7f0a0035;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LineLoginApi.TAG, "login screen for channelId=" + getIntent().getStringExtra(EXTRA_CHANNEL_ID));
        field(ID_USER_ID, EXTRA_USER_ID, "LINE user id");
        field(ID_DISPLAY_NAME, EXTRA_DISPLAY_NAME, "Display name");
        field(ID_ACCESS_TOKEN, EXTRA_ACCESS_TOKEN, "Access token");
        buttons(ID_LOG_IN, "Log in", ID_CANCEL);
    }

    @Override
    protected Intent cancelResult() {
        return new Intent();
    }
}
