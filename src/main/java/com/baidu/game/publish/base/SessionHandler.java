/*
 * Told when a platform session has become invalid.
 */
package com.baidu.game.publish.base;

import android.content.Context;

public interface SessionHandler {

    void onSessionInvalid(Context context, PlatformSession session);
}
