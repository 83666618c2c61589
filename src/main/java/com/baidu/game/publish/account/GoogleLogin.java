/*
 * Runs Google sign-in through the LoginChannel contract, requesting the email and an ID token for
 * the given client id. attach launches the sign-in intent through the owning view controller, and
 * the host must pass the result to handleActivityResult, which extracts the account task and
 * reports it. A cancelled task goes to onAccountCancel, a non-empty token to onAccountResult, and
 * an empty token or an ApiException to onAccountError. The listener used is the one stored by the
 * latest attach call.
 */
package com.baidu.game.publish.account;

import android.content.Intent;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.LoginChannel;
import com.baidu.game.publish.base.account.LoginListener;
import com.baidu.game.publish.base.account.third.AuthResult;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.locale.GmsChecker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.lang.ref.WeakReference;

public class GoogleLogin extends LoginChannel {

    /**
     * Held weakly so this channel does not keep the controller alive; each use calls get()
     * directly.
     */
    private WeakReference<BaseViewController> controllerRef;
    private GoogleSignInClient signInClient;

    public GoogleLogin(BaseViewController baseViewController, String clientId) {
        controllerRef = new WeakReference<>(baseViewController);
        GmsChecker.checkGooglePlayServices(baseViewController.getActivity());

        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(clientId)
                .build();

        signInClient = GoogleSignIn.getClient(
                baseViewController.getActivity(),
                googleSignInOptions);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completeTask) {
        try {
            if (completeTask.isCanceled()) {
                loginListener.onAccountCancel(getLoginType(),
                        ResourceUtils.getString(controllerRef.get().getContext(), "bdp_passport_login_cancel"));
            } else {
                // Placeholders kept when getResult returns a null account; the token placeholder
                // is non-empty, so that case still ends in onAccountResult.
                String token = "googleDefaultIdToken";
                String uid = "googleDefaultUid";
                String name = "googleDefaultName";
                // Throws ApiException when sign-in failed, jumping to the catch block, which
                // reports the status code.
                GoogleSignInAccount account = completeTask.getResult(ApiException.class);
                if (account != null) {
                    // If the account carries no ID token, the isEmpty check below turns it into
                    // the failed-login message instead of a result.
                    token = account.getIdToken();
                    name = account.getDisplayName();
                    uid = account.getId();
                }
                AuthResult authResult = new AuthResult.Builder(token)
                        .withUserId(uid)
                        .withUserName(name)
                        .build();

                if (!TextUtils.isEmpty(token)) {
                    loginListener.onAccountResult(getLoginType(), authResult);
                } else {
                    loginListener.onAccountError(getLoginType(),
                            ResourceUtils.getString(controllerRef.get().getContext(), "bdp_passport_login_failed"));
                }
            }
        } catch (ApiException e) {
            Logger.logErrorTagged("GOOGLE_LOGIN", "handleSignInResult#failed code=" + e.getStatusCode()
                    + ": " + e.getMessage());
            // The error text joins status code and message, for example status 7 gives "7: "
            // followed by the message.
            loginListener.onAccountError(getLoginType(), "" + e.getStatusCode() + ": " + e.getMessage());
        }
    }

    @Override
    public void attach(LoginListener listener) {
        setLoginListener(listener);
        Intent signInIntent = signInClient.getSignInIntent();
        // Launched with request code 1337; handleActivityResult never checks the code, so the host
        // must forward only this request's result.
        controllerRef.get().startActivityForResultFromController(
                signInIntent,
                1337);
    }

    @Override
    public LoginPlatform getLoginType() {
        return LoginPlatform.GOOGLE;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Parses the sign-in result from the intent whatever requestCode and resultCode were
        // passed.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        handleSignInResult(task);
    }
}
