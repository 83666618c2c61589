/*
 * Turns the result of the authentication that runs after a successful account change into the
 * final result of ConcertActivity. On success it starts both heartbeats and finishes with the
 * change-account code and text stored at construction. A code of 2 starts another account change
 * instead of finishing. Any other failure is recorded through AccountTasks and finishes with -1001
 * or -1002.
 */
package com.baidu.game.publish.base;

import android.os.SystemClock;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.net.session.KeepAliveManager;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

class AuthenticateAfterChangeAccountCallback implements ResultCallback<Void> {
    /**
     * The change-account result that was already successful, reported unchanged once
     * authentication passes; the onCallback parameters with the same names shadow these fields.
     */
    final int resultCode;
    final String resultDesc;
    final ChangeAccountCallback changeAccountCallback;

    @Override
    public void onCallback(int resultCode, String resultDesc, Void extraData) {
        Logger.info("BDGameSDKLog", "changeAccount login callbackauthenticatePrivate" + resultCode+ resultDesc);
        // The parameter, the authentication code, is tested here, but on success the activity
        // reports this.resultCode, so the caller sees the change-account code and text rather than
        // the authentication ones.
        if (resultCode == 0) {
            AccountTasks.startHeartbeat(changeAccountCallback.activity);
            changeAccountCallback.activity.finishWithResult(this.resultCode, this.resultDesc, null);
            Logger.debug(SessionManager.class.getSimpleName(),"start keep alive:" + SystemClock.elapsedRealtime());
            KeepAliveManager.startHeartbeat(changeAccountCallback.activity);
        }
        else if(resultCode == 2){
        	AccountTasks.onAuthenticateFailed(changeAccountCallback.activity);
        	changeAccountCallback.activity.changeAccount();
        } else if (!TextUtils.isEmpty(resultDesc)) {
        	AccountTasks.onAuthenticateFailed(changeAccountCallback.activity);
            changeAccountCallback.activity.finishWithResult(-1001, resultDesc, null);
        }
        else {
        	AccountTasks.onAuthenticateFailed(changeAccountCallback.activity);
            changeAccountCallback.activity.finishWithResult(-1002,
                    ResourceUtils.getString(changeAccountCallback.activity, "bdp_account_authenticate_failed"),
                    null);
        }
    }

    AuthenticateAfterChangeAccountCallback(ChangeAccountCallback changeAccountCallback, int resultCode,
    		String resultDesc) {
        this.changeAccountCallback = changeAccountCallback;
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
    }
}
