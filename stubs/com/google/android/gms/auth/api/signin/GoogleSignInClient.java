/*
 * Stand-in for Google sign-in's GoogleSignInClient: gives the Intent that opens the sign-in screen
 * (here the stand-in GoogleSignInActivity) for the options it was made with.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Log.i(GoogleSignIn.TAG, "getSignInIntent serverClientId=" + options.serverClientId
                + " requestEmail=" + options.emailRequested);
        return new Intent(activity, GoogleSignInActivity.class)
                .putExtra(GoogleSignInActivity.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
                .putExtra(GoogleSignInActivity.EXTRA_REQUEST_EMAIL, options.emailRequested);
    }
}
