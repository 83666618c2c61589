/*
 * Stand-in for AppsFlyer's SDK: keeps the dev key and listener it is set up with, and writes each
 * event it is handed to the Android log. There is no attribution service here, so once started the
 * listener is told that conversion data could not be fetched. Events before init/start are logged
 * as such.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener listener;
    private boolean started;
    private boolean debugLog;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init devKey=" + devKey + " package=" + context.getPackageName());
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        Log.i(TAG, "start devKey=" + devKey);
        if (devKey == null || devKey.isEmpty()) {
            return;
        }
        started = true;
        if (listener != null) {
            listener.onConversionDataFail("no attribution service");
        }
    }

    public void setDebugLog(boolean debugLog) {
        Log.i(TAG, "setDebugLog " + debugLog);
        this.debugLog = debugLog;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues + (started ? "" : " (not started)")
                + (debugLog ? " package=" + context.getPackageName() : ""));
    }
}
