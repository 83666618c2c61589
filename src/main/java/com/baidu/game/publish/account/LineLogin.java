/*
 * Runs LINE login through the LoginChannel contract for the given channel id. attach launches the
 * LINE login intent through the owning view controller with request code 1339, and the host must
 * pass that result to handleActivityResult, which reads the login result and reports it: success
 * goes to onAccountResult with the access token, user id and display name, a cancel to
 * onAccountCancel, and any other outcome to onAccountError. The listener used is the one stored by
 * the latest attach call.
 */
package com.baidu.game.publish.account;

import android.content.Intent;

import com.baidu.game.publish.base.account.LoginChannel;
import com.baidu.game.publish.base.account.LoginListener;
import com.baidu.game.publish.base.account.third.AuthResult;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.lang.ref.WeakReference;

public class LineLogin extends LoginChannel {

    private WeakReference<BaseViewController> controllerRef;
    private String channelId;

    public LineLogin(BaseViewController baseViewController, String channelId) {
        controllerRef = new WeakReference<>(baseViewController);
        this.channelId = channelId;
    }

    @Override
    public void attach(LoginListener listener) {
        setLoginListener(listener);
        Intent loginIntent = LineLoginApi.getLoginIntent(controllerRef.get().getContext(), channelId);
        controllerRef.get().startActivityForResultFromController(loginIntent, 1339);
    }

    @Override
    public LoginPlatform getLoginType() {
        return LoginPlatform.LINE;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        if (result.getResponseCode() == LineApiResponseCode.SUCCESS) {
            AuthResult authResult = new AuthResult.Builder(
                    result.getLineCredential().getAccessToken().getTokenString())
                    .withUserId(result.getLineProfile().getUserId())
                    .withUserName(result.getLineProfile().getDisplayName())
                    .build();
            loginListener.onAccountResult(getLoginType(), authResult);
        } else if (result.getResponseCode() == LineApiResponseCode.CANCEL) {
            loginListener.onAccountCancel(getLoginType(),
                    ResourceUtils.getString(controllerRef.get().getContext(), "bdp_passport_login_cancel"));
        } else {
            Logger.logErrorTagged("LINE_LOGIN", "handleActivityResult#failed " + result.getErrorData());
            loginListener.onAccountError(getLoginType(), String.valueOf(result.getErrorData()));
        }
    }
}
