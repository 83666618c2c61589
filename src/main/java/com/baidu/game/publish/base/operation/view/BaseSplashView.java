/*
 * Abstract RelativeLayout for splash screens; subclasses build their content and must implement
 * clear() to tear it down.
 */
package com.baidu.game.publish.base.operation.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public abstract class BaseSplashView extends RelativeLayout {

    public BaseSplashView(Context context) {
        super(context);
    }

    public abstract void clear();
}
