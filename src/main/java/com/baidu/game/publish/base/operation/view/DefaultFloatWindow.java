/*
 * Fallback float window used when the reflective lookup fails. It logs an error when built, and
 * its release does nothing, unlike the base release, which resets the manager.
 */
package com.baidu.game.publish.base.operation.view;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.baidu.game.publish.base.utils.Logger;

@SuppressLint("NewApi")
public class DefaultFloatWindow extends BaseFloatWindow {

    public DefaultFloatWindow(Activity activity) {
        super(activity);
        Logger.e("BDFloatWindow ref class not found!");
    }

    @Override
    public void release() {

    }

}
