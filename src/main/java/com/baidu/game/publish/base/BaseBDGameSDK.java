/*
 * Declares only the BindCode enum, whose three values name binding outcomes: change bind, bind and
 * unavailable.
 */
package com.baidu.game.publish.base;

/**
 * 游戏接口类。<br/>
 * 提供SDK接口支持
 */
public class BaseBDGameSDK implements PlatformMarker {

    public enum BindCode {
        /**
         * 切换绑定
         */
        CHANGE_BIND,
        /**
         * 绑定
         */
        BIND,
        /**
         * 不可用
         */
        UNAVAILABLE;
    }

}
