/*
 * Stand-in for the Facebook SDK's LoginManager: starts the login screen (here the stand-in
 * FacebookLoginActivity) for the Login request code, and turns its result Intent into the
 * registered FacebookCallback: a token gives onSuccess (and becomes the current AccessToken and
 * Profile), a cancel onCancel, an error extra onError. logOut forgets the current token and profile.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

    static final String TAG = "FacebookLoginStub";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.i(TAG, "logInWithReadPermissions activity=" + activity + " permissions=" + permissions);
        Intent intent = new Intent(activity, FacebookLoginActivity.class)
                .putStringArrayListExtra(FacebookLoginActivity.EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        Log.i(TAG, "registerCallback " + callbackManager);
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logOut() {
        Log.i(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private boolean onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (data == null) {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
            }
            return true;
        }
        String error = data.getStringExtra(FacebookLoginActivity.EXTRA_ERROR);
        String token = data.getStringExtra(FacebookLoginActivity.EXTRA_ACCESS_TOKEN);
        if (!TextUtils.isEmpty(error)) {
            callback.onError(data.getBooleanExtra(FacebookLoginActivity.EXTRA_AUTHORIZATION_ERROR, false)
                    ? new FacebookAuthorizationException(error) : new FacebookException(error));
        } else if (resultCode != Activity.RESULT_OK || TextUtils.isEmpty(token)) {
            callback.onCancel();
        } else {
            String userId = data.getStringExtra(FacebookLoginActivity.EXTRA_USER_ID);
            AccessToken accessToken = new AccessToken(token, userId);
            AccessToken.setCurrentAccessToken(accessToken);
            String name = data.getStringExtra(FacebookLoginActivity.EXTRA_NAME);
            Profile.setCurrentProfile(TextUtils.isEmpty(name) ? null : new Profile(name));
            callback.onSuccess(new LoginResult(accessToken));
        }
        return true;
    }
}
