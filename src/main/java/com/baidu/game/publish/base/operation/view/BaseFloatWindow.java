/*
 * Abstract float window type with show, unread-count and release hooks. Its release clears the
 * window cached by FloatWindowManager, so the next request builds a new one.
 */
package com.baidu.game.publish.base.operation.view;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.baidu.game.publish.base.operation.model.Announcement;

@SuppressLint("NewApi")
public abstract class BaseFloatWindow extends FloatWindowBase {
    /**
     * Static, so every float window instance shares this one cached Announcement.
     */
    public static Announcement announcement; //配置的缓存

    public BaseFloatWindow(Activity activity) {
        super(activity);
    }

    public void show() {
    }

    public void setUnread(int count) {
    }

    public void release() {
        FloatWindowManager.getInstance().reset();
    }
}
