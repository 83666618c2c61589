/*
 * Keeps the host's Application, set by BDGameSDK.initApplication.
 */
package com.baidu.game.publish.base.utils;

import android.app.Application;

public class AppContextHolder {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }
}
