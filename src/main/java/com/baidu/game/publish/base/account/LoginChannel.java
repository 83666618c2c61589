package com.baidu.game.publish.base.account;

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

    public void setLoginListener(LoginListener loginListener){
        this.loginListener = loginListener;
    }
}
