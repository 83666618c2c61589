/*
 * Base of the SDK's captcha dialogs (see swipecaptchaview.SwipeCaptchaDialog), which the server asks
 * for with result 80031 and risk level 2.
 */
package com.baidu.game.publish.base.widget;

import android.content.Context;

public abstract class CaptchaDialog extends BaseDialog {

    public CaptchaDialog(Context context, int theme) {
        super(context, theme);
    }
}
