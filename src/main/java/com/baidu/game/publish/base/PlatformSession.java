/*
 * A login session of the platform that can be registered for invalidation notices and reset.
 */
package com.baidu.game.publish.base;

public interface PlatformSession {

    void resetSession();

    void register(boolean isBind);

    String getName();
}
