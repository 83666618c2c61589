/*
 * Process-wide singleton that creates and caches one BaseFloatWindow. getFloatWindow loads a class
 * by a fixed name through reflection and calls its Activity constructor. If that fails for any
 * reason, it falls back to DefaultFloatWindow. The cached window is reused until reset() clears
 * it, which BaseFloatWindow.release calls.
 */
package com.baidu.game.publish.base.operation.view;

import android.app.Activity;

import java.lang.reflect.Constructor;

public class FloatWindowManager {
    private BaseFloatWindow floatWindow;
    private volatile static FloatWindowManager instance;

    private FloatWindowManager() {
    }

    public static FloatWindowManager getInstance() {
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                instance = new FloatWindowManager();
            }
        }
        return instance;
    }

    /**
     * 动态加载BDFloatWindow，找不到时使用默认实现
     */
    public BaseFloatWindow getFloatWindow(Activity activity) {
        // While a window is cached, the Activity passed on later calls is ignored.
        if (floatWindow != null) {
            return floatWindow;
        }
        try {
            Class floatWindowClass = Class.forName("com.baidu.game.publish.operation.BDFloatWindow");
            Constructor constructor = floatWindowClass.getDeclaredConstructor(Activity.class);
            floatWindow = (BaseFloatWindow) constructor.newInstance(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (floatWindow == null) {
            floatWindow = new DefaultFloatWindow(activity);
        }
        return floatWindow;
    }

    public void reset() {
        floatWindow = null;
    }
}
