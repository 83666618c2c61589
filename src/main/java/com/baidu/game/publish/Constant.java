package com.baidu.game.publish;

public class Constant {
    public static final boolean IS_SHOW_SPLASH = false;

    /**
     * 账号类别
     */
    public static final int ACCOUNT_TYPE = 2;


    /**
     * 是否登录时检测实名认证
     */
    public static final boolean IS_LOGIN_CHECK_AUTHENTICATE = false;
    /**
     * 是否支付时检测实名认证
     */
    public static final boolean IS_PAY_CHECK_AUTHENTICATE = false;
}
