/*
 * Holds the SDK's integer result codes as constants, with no methods, so callers compare returned
 * codes against these values.
 */
package com.baidu.game.publish.base;

/**
 * 百度游戏SDK所有的错误码
 *
 */
public final class BDErrorCode implements PlatformMarker {

    /**
     * 执行成功
     */
    public static final int EC_OK = 0;
    /**
     * 执行失败
     */
    public static final int EC_Error = -1;
    /**
     * 账号绑定
     */
    public static final int EC_BIND = 1100;
    /**
     * 浮标事件开始
     */
    public static final int FLOATVIEW_FUNCTION_BEGIN = 10000;
    /**
     * 创建浮标按钮
     */
    public static final int FUNCTION_FLOATVIEW = 10001;
    /**
     * 浮标公告
     */
    public static final int FUNCTION_ANNOUNCE = 10002;
    /**
     * Upper bound of the float-view function range that starts at FLOATVIEW_FUNCTION_BEGIN, so the
     * float-view codes 10001 and 10002 fall between 10000 and 10100.
     */
    public static final int FLOATVIEW_FUNCTION_END = 10100;
    /**
     * 需要登录
     */
    public static final int EC_NEEDLOGIN = 1004;
    /**
     * 登录成功
     */
    public static final int EC_LOGIN_SUCCESS = 1021;
    /**
     * 登录失败
     */
    public static final int EC_LOGIN_FAILED = 1022;
    /**
     * 切换帐号
     */
    public static final int EC_CHANGE_USER = 2005;
    /**
     * 分享成功
     */
    public static final int EC_SHARE_SUCCESS = 100101;
    /**
     * 分享取消
     */
    public static final int EC_SHARE_CANCELED = 100102;
    /**
     * 分享失败
     */
    public static final int EC_SHARE_FAILED = 100103;
}
