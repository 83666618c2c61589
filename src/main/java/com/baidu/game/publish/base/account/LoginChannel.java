package com.baidu.game.publish.base.account;

import android.content.Intent;

public abstract class LoginChannel {

    public LoginListener loginListener;

    public enum LoginPlatform{
        WECHAT,
        QQ,
        FACEBOOK,
        LINE,
        GOOGLE,
        TWITTER
    }

    public abstract void attach(LoginListener listener);

    /**
     * The platform this channel signs in with; null for a channel that names none.
     */
    public LoginPlatform getLoginType() {
        return null;
    }

    /**
     * Receives the result of the sign-in Activity that attach started.
     */
    public abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    public void setLoginListener(LoginListener loginListener){
        this.loginListener = loginListener;
    }
}
