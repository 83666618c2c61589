/*
 * Declares the hook LoginService calls with a Context and a reason text when it invalidates its
 * current user.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;

public interface LoginInvalidListener {
    void onLoginInvalid(Context context, String extra);
}
