/*
 * Takes the result of an account change and either reports it straight away or first runs
 * authentication. Authentication runs only when login authentication is enabled and the change
 * succeeded. In that case AuthenticateAfterChangeAccountCallback reports the final result.
 */
package com.baidu.game.publish.base;

import com.baidu.game.publish.base.utils.Logger;

class ChangeAccountCallback implements ResultCallback<Void> {
    final ConcertActivity activity;

    @Override
    public void onCallback(int resultCode, String resultDesc, Void extraData) {
        Logger.log("BDGameSDKLog", "ConcertActivity changeAccount callback"+resultCode+resultDesc);
        if (Constant.isLoginCheckAuthenticate() && resultCode == 0) {
            PlatformSdkHolder.getInstance().authenticatePrivate(activity, true,
                    new AuthenticateAfterChangeAccountCallback(this, resultCode, resultDesc));
        }
        else {
            activity.finishWithResult(resultCode, resultDesc, null);
        }
    }

    ChangeAccountCallback(ConcertActivity activity) {
        this.activity = activity;
    }
}
