/*
 * Turns the result of the authentication that follows a successful login into the final result of
 * ConcertActivity. The code and text stored at construction are reported on success, after the
 * heartbeat in AccountTasks starts and before the one in KeepAliveManager starts. A code of 2
 * switches to an account change. Other failures are recorded and end with -1001 or -1002.
 */
package com.baidu.game.publish.base;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.net.session.KeepAliveManager;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

class AuthenticateAfterLoginCallback implements ResultCallback<Void> {
    final int resultCode;
    final String resultDesc;
    final LoginCallback loginCallback;

    @Override
    public void onCallback(int resultCode, String resultDesc, Void extraData) {
        Logger.info("BDGameSDKLog", "ConcertActivity login callback authenticatePrivate " + resultCode+ resultDesc);
        if (resultCode == 0) {
            AccountTasks.startHeartbeat(loginCallback.activity);
            // finish() only asks the activity to close, so the activity reference can still be
            // handed to KeepAliveManager on the next lines.
            loginCallback.activity.finishWithResult(this.resultCode, this.resultDesc, null);
            Logger.debug(SessionManager.class.getSimpleName(),"start keep alive:" + SystemClock.elapsedRealtime());
            KeepAliveManager.startHeartbeat(loginCallback.activity);
        }
        else  if(resultCode == 2){
        	AccountTasks.onAuthenticateFailed(loginCallback.activity);
        	loginCallback.activity.changeAccount();
        }else  if (!TextUtils.isEmpty(resultDesc)) {
            AccountTasks.onAuthenticateFailed(loginCallback.activity);
            loginCallback.activity.finishWithResult(-1001, resultDesc, null);
        }
        else {
            AccountTasks.onAuthenticateFailed(loginCallback.activity);
            loginCallback.activity.finishWithResult(-1002,
                    ResourceUtils.getString(loginCallback.activity, "bdp_account_authenticate_failed"), null);
        }
    }

    AuthenticateAfterLoginCallback(LoginCallback loginCallback, int resultCode, String resultDesc) {
        this.loginCallback = loginCallback;
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
    }
}
