/*
 * Sets up AppsFlyer with the dev key from SdkConstantSetting and forwards events to it. Revenue
 * events are built on a copy of the caller's values with revenue and currency added.
 */
package com.baidu.game.publish.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public final class AppsFlyerManager {

    private static class AppsFlyerInstanceHolder {
        static AppsFlyerManager instance = new AppsFlyerManager();
    }

    private AppsFlyerManager() {
    }

    public static AppsFlyerManager getInstance() {
        return AppsFlyerManager.AppsFlyerInstanceHolder.instance;
    }

    /**
     * Registered with AppsFlyer at init; it receives conversion and attribution results but takes
     * no action on them.
     */
    AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        @Override
        public void onConversionDataSuccess(Map<String, Object> conversionData) {
        }

        @Override
        public void onConversionDataFail(String errorMessage) {
        }

        @Override
        public void onAppOpenAttribution(Map<String, String> conversionData) {
        }

        @Override
        public void onAttributionFailure(String errorMessage) {
        }
    };


    public void init(Context context) {
        // sdk配置的 devKey
        String devKey = SdkConstantSetting.getInstance().getAppsFlyerDevKey();
        // A null or empty key logs an error and skips init, start and debug logging altogether.
        if (TextUtils.isEmpty(devKey)) {
            Logger.logError("AppsFlyer init Failed: devKey is null");
        } else {
            // Init comes before start, and debug logging is switched on after start on every
            // successful call.
            AppsFlyerLib.getInstance().init(devKey, conversionListener, context);
            AppsFlyerLib.getInstance().start(context);
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValue) {
        // Passed straight to AppsFlyer with no check that init ran.
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
    }

    public void logRevenue(Context context, String eventName, Double revenue, String currency, Map<String, Object> eventValue) {
        // Copies into a new map, so the caller's map is left unchanged; a null eventValue makes
        // the HashMap constructor throw NullPointerException.
        Map<String, Object> revenueParams = new HashMap<>(eventValue);
        // These puts replace any af_revenue or af_currency keys the caller supplied; for example
        // {level: 3} with 4.99 and USD becomes {level: 3, af_revenue: 4.99, af_currency: USD}.
        revenueParams.put("af_revenue", revenue);
        revenueParams.put("af_currency", currency);
        logEvent(context, eventName, revenueParams);
    }


}
