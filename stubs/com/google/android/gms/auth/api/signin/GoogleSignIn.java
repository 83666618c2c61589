/*
 * Stand-in for Google sign-in's GoogleSignIn: makes the client, and reads the account back from the
 * result Intent of the sign-in screen (GoogleSignInActivity). A result with a status code other than
 * 0 (12501 cancelled) or no result at all (8, internal error) gives a failed Task with an
 * ApiException, as the library does.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {

    static final String TAG = "GoogleSignInStub";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        Log.i(TAG, "getClient activity=" + activity + " serverClientId=" + options.serverClientId);
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        Log.i(TAG, "getSignedInAccountFromIntent data=" + (data == null ? null : data.getExtras()));
        if (data == null) {
            return Tasks.forException(new ApiException(8, "no sign-in result"));
        }
        int statusCode = data.getIntExtra(GoogleSignInActivity.EXTRA_STATUS_CODE, 0);
        if (statusCode != 0) {
            return Tasks.forException(new ApiException(statusCode,
                    data.getStringExtra(GoogleSignInActivity.EXTRA_STATUS_MESSAGE)));
        }
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra(GoogleSignInActivity.EXTRA_ID),
                data.getStringExtra(GoogleSignInActivity.EXTRA_DISPLAY_NAME),
                data.getStringExtra(GoogleSignInActivity.EXTRA_ID_TOKEN)));
    }
}
