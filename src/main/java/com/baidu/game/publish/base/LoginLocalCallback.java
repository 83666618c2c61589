/*
 * Handles the result of a local login in the same way as LoginCallback. It checks pending orders
 * and then authenticates only for a successful login while authentication is enabled. Every other
 * case passes the login code and text straight to the activity.
 */
package com.baidu.game.publish.base;

import com.baidu.game.publish.base.union.CashOrderManager;
import com.baidu.game.publish.base.utils.Logger;

class LoginLocalCallback implements ResultCallback<Void> {
    final ConcertActivity activity;

    @Override
    public void onCallback(int resultCode, String resultDesc, Void extraData) {
        Logger.log("BDGameSDKLog", "ConcertActivity loginLocal callback "+resultCode+resultDesc);
        CashOrderManager.getInstance().checkPendingOrder(activity);
        // The nested test reaches the same outcomes as LoginCallback's combined condition: both
        // else branches finish with the unchanged result.
        if (Constant.isLoginCheckAuthenticate()) {
            if (resultCode == 0) {
                PlatformSdkHolder.getInstance().authenticatePrivate(activity, true,
                        new AuthenticateAfterLoginLocalCallback(this, resultCode, resultDesc));
            }
            else {
                activity.finishWithResult(resultCode, resultDesc, null);
            }
        }
        else {
            activity.finishWithResult(resultCode, resultDesc, null);
        }
    }

    LoginLocalCallback(ConcertActivity activity) {
        this.activity = activity;
    }
}
