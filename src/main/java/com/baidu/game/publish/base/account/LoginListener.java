/*
 * Callback contract for a login platform's outcome: one method each for a successful AuthResult, a
 * user cancel, and an error.
 */
package com.baidu.game.publish.base.account;

import com.baidu.game.publish.base.account.LoginChannel.LoginPlatform;
import com.baidu.game.publish.base.account.third.AuthResult;

public interface LoginListener {

    public void onAccountResult(LoginPlatform type, AuthResult result);

    public void onAccountCancel(LoginPlatform type, String message);

    public void onAccountError(LoginPlatform type, String error);
    
}
