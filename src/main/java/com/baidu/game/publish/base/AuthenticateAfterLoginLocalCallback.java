/*
 * Turns the result of the authentication that follows a successful local login into the final
 * result of ConcertActivity, following the same rules as the other after-login callback. Code 0
 * starts both heartbeats and reports the stored local-login result. Code 2 restarts an account
 * change. Any other code records the failure and ends with -1001 or -1002.
 */
package com.baidu.game.publish.base;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.net.session.KeepAliveManager;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

class AuthenticateAfterLoginLocalCallback implements ResultCallback<Void> {
    final int resultCode;
    final String resultDesc;
    final LoginLocalCallback loginLocalCallback;

    @Override
    public void onCallback(int resultCode, String resultDesc, Void extraData) {
        Logger.info("BDGameSDKLog", "ConcertActivity loginLocal callback"+"authenticatePrivate" + resultCode + resultDesc);
        if (resultCode == 0) {
            AccountTasks.startHeartbeat(loginLocalCallback.activity);
            // This reports the stored local-login code and text; the authentication outcome
            // decides only which branch runs.
            loginLocalCallback.activity.finishWithResult(this.resultCode, this.resultDesc, null);
            Logger.debug(SessionManager.class.getSimpleName(),"start keep alive:" + SystemClock.elapsedRealtime());
            KeepAliveManager.startHeartbeat(loginLocalCallback.activity);
        }
        else if(resultCode == 2){
        	// Code 2 leaves the activity open; the new ChangeAccountCallback decides the final
        	// result, and it may authenticate again.
        	AccountTasks.onAuthenticateFailed(loginLocalCallback.activity);
        	loginLocalCallback.activity.changeAccount();
        } else if (!TextUtils.isEmpty(resultDesc)) {
        	AccountTasks.onAuthenticateFailed(loginLocalCallback.activity);
            loginLocalCallback.activity.finishWithResult(-1001, resultDesc, null);
        }
        else {
        	AccountTasks.onAuthenticateFailed(loginLocalCallback.activity);
            loginLocalCallback.activity.finishWithResult(-1002,
                    ResourceUtils.getString(loginLocalCallback.activity, "bdp_account_authenticate_failed"),
                    null);
        }
    }

    AuthenticateAfterLoginLocalCallback(LoginLocalCallback loginLocalCallback, int resultCode,
    		String resultDesc) {
        this.loginLocalCallback = loginLocalCallback;
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
    }
}
