/*
 * Stand-in for Google sign-in's own sign-in screen: a small form where the user (in tests, the
 * test) enters the account id, display name and ID token and signs in, or cancels. The result
 * Intent carries what was entered (extras EXTRA_*); a cancel returns status 12501.
 * GoogleSignIn.getSignedInAccountFromIntent reads it back.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.baidu.game.publish.stub.StubFormActivity;

public class GoogleSignInActivity extends StubFormActivity {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    public static final String EXTRA_STATUS_MESSAGE = "statusMessage";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    static final String EXTRA_REQUEST_EMAIL = "requestEmail";

    /** View ids of the form, for a test to fill it in. */
    public static final int ID_ACCOUNT_ID = 0x7f0a0001;
    public static final int ID_DISPLAY_NAME = 0x7f0a0002;
    public static final int ID_ID_TOKEN = 0x7f0a0003;
    public static final int ID_SIGN_IN = 0x7f0a0004;
    public static final int ID_CANCEL = 0x7f0a0005;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(GoogleSignIn.TAG, "sign-in screen for serverClientId="
                + getIntent().getStringExtra(EXTRA_SERVER_CLIENT_ID));
        field(ID_ACCOUNT_ID, EXTRA_ID, "Google account id");
        field(ID_DISPLAY_NAME, EXTRA_DISPLAY_NAME, "Display name");
        field(ID_ID_TOKEN, EXTRA_ID_TOKEN, "ID token");
        buttons(ID_SIGN_IN, "Sign in", ID_CANCEL);
    }

    @Override
    protected Intent cancelResult() {
        return new Intent().putExtra(EXTRA_STATUS_CODE, 12501)
                .putExtra(EXTRA_STATUS_MESSAGE, "sign-in cancelled");
    }
}
