/*
 * Runs a Facebook login through the shared LoginChannel contract. attach starts the SDK login with
 * the public_profile read permission and registers a callback that turns the SDK outcome into a
 * listener call. The host must route activity results into handleActivityResult, which passes them
 * to the CallbackManager so the registered callback fires. A success yields an AuthResult built
 * from the access token, its user id and the current profile name, while cancel and error go to
 * onAccountCancel and onAccountError, with at most one automatic retry per instance.
 */
package com.baidu.game.publish.account;

import android.app.Activity;
import android.content.Intent;

import com.baidu.game.publish.base.account.LoginChannel;
import com.baidu.game.publish.base.account.LoginListener;
import com.baidu.game.publish.base.account.third.AuthResult;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class FaceBookLogin extends LoginChannel {

    /**
     * Starts at 1338, but every constructor call overwrites it with the SDK's login request code,
     * so readers after construction see the code the SDK itself uses.
     */
    public static int facebookRequestCode = 1338;
    private CallbackManager callbackManager;
    private WeakReference<Activity> activityRef;

    /**
     * Cleared after the first retry in onError and never set back, so one instance retries at most
     * once over its whole lifetime.
     */
    private boolean retryAllowed = true;

    public FaceBookLogin(final Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        callbackManager = CallbackManager.Factory.create();
        facebookRequestCode = CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode();
    }

    @Override
    public void attach(final LoginListener listener) {
        setLoginListener(listener);
        // The outcome only reaches the callback registered below once the host forwards the
        // activity result, so registering after starting the login still comes before delivery.
        LoginManager.getInstance().logInWithReadPermissions(
                activityRef.get(),
                Arrays.asList("public_profile"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken loginAccessToken = loginResult.getAccessToken();

                // Placeholder used when no current profile is loaded, so the logged and reported
                // name falls back to this text.
                String facebookName = "fbDefaultName";
                Profile currentProfile = Profile.getCurrentProfile();
                if (currentProfile != null) {
                    facebookName = currentProfile.getName();
                }
                Logger.logInfo("facebook login Name: " + facebookName);

                AuthResult fbAuthResult = new AuthResult.Builder(loginAccessToken.getToken())
                        .withUserId(loginAccessToken.getUserId())
                        .withUserName(facebookName)
                        .build();
                listener.onAccountResult(getLoginType(), fbAuthResult);
            }

            @Override
            public void onCancel() {
                listener.onAccountCancel(
                        getLoginType(),
                        ResourceUtils.getString(activityRef.get(), "bdp_passport_login_cancel"));
            }

            @Override
            public void onError(FacebookException error) {
                Logger.logErrorTagged("FACEBOOK_LOGIN", error.getMessage());
                // Retry the login once before reporting the error
                if (retryAllowed && error instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        // Logging out first drops the existing token so the restarted login begins
                        // without it.
                        LoginManager.getInstance().logOut();
                        attach(listener);
                        retryAllowed = false;
                    } else {
                        listener.onAccountError(getLoginType(), error.getMessage());
                    }
                } else if (retryAllowed && "Unexpected call to LoginManager.onActivityResult".equals(error.getMessage())) {
                    attach(listener);
                    retryAllowed = false;
                } else {
                    listener.onAccountError(getLoginType(), error.getMessage());
                }
            }
        });
    }

    @Override
    public LoginPlatform getLoginType() {
        return LoginPlatform.FACEBOOK;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
