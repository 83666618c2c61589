/*
 * Takes the result of a login and always checks for pending orders first. When login
 * authentication is enabled and the login returned 0, it authenticates through
 * AuthenticateAfterLoginCallback. Otherwise it reports the login result directly.
 */
package com.baidu.game.publish.base;

import com.baidu.game.publish.base.union.CashOrderManager;
import com.baidu.game.publish.base.utils.Logger;

class LoginCallback implements ResultCallback<Void> {
    final ConcertActivity activity;

    @Override
    public void onCallback(int resultCode, String resultDesc, Void extraData) {
        Logger.log("BDGameSDKLog", "ConcertActivity login callback"+resultCode+resultDesc);
		// This runs before the result code is looked at, so it also happens after a failed login.
		CashOrderManager.getInstance().checkPendingOrder(activity);
        if (Constant.isLoginCheckAuthenticate() && resultCode == 0) {
            PlatformSdkHolder.getInstance().authenticatePrivate(activity, true,
                    new AuthenticateAfterLoginCallback(this, resultCode, resultDesc));
        }
        else {
            activity.finishWithResult(resultCode, resultDesc, null);
        }
    }

    LoginCallback(ConcertActivity activity) {
        this.activity = activity;
    }
}
