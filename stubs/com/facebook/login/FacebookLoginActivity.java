/*
 * Stand-in for the Facebook SDK's own login screen: a small form where the user (in tests, the
 * test) enters the user id, name and access token and logs in, or cancels. The result Intent
 * carries what was entered (extras EXTRA_*; a test may also put EXTRA_ERROR, with
 * EXTRA_AUTHORIZATION_ERROR for a refused login). LoginManager reads it back.
 */
package com.facebook.login;

import android.os.Bundle;
import android.util.Log;

import com.baidu.game.publish.stub.StubFormActivity;

public class FacebookLoginActivity extends StubFormActivity {

    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_AUTHORIZATION_ERROR = "authorization_error";
    static final String EXTRA_PERMISSIONS = "permissions";

    /** View ids of the form, for a test to fill it in. */
    public static final int ID_USER_ID = 0x7f0a0011;
    public static final int ID_NAME = 0x7f0a0012;
    public static final int ID_ACCESS_TOKEN = 0x7f0a0013;
    public static final int ID_LOG_IN = 0x7f0a0014;
    public static final int ID_CANCEL = 0x7f0a0015;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(LoginManager.TAG, "login screen for permissions="
                + getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS));
        field(ID_USER_ID, EXTRA_USER_ID, "Facebook user id");
        field(ID_NAME, EXTRA_NAME, "Name");
        field(ID_ACCESS_TOKEN, EXTRA_ACCESS_TOKEN, "Access token");
        buttons(ID_LOG_IN, "Log in", ID_CANCEL);
    }
}
