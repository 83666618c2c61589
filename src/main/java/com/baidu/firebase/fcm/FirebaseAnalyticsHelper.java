package com.baidu.firebase.fcm;

import android.content.Context;
import android.os.Bundle;

import com.baidu.game.publish.base.utils.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * FirebaseAnalytics数据打点管理类
 */
public class FirebaseAnalyticsHelper {

    public static void logEvent(Context context, String event, Map<String, Object> param) {

        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        try {
            if (param != null) {
                for (Map.Entry<String, Object> entry : param.entrySet()) {
                    bundle.putString(entry.getKey(), entry.getValue().toString());
                }
            }
            firebaseAnalytics.logEvent(event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("BdFirebaseAnalytics 打点数据异常");
        }
    }

    /**
     * @param context  上下文
     * @param event    事件名称
     * @param revenue  金额
     * @param currency 币种
     * @param param    参数
     */
    public static void logMoneyEvent(Context context, String event, Double revenue, String currency, Map<String, Object> param) {
        if (revenue == null || currency == null) {
            Logger.warn("BdFirebaseAnalytics 币种和值不能为null");
            return;
        }
        Map<String, Object> newParam;
        if (param == null) {
            newParam = new HashMap<String, Object>();
        } else {
            newParam = new HashMap<String, Object>(param);
        }
        //添加支付参数
        newParam.put("value", revenue);
        newParam.put("currency", currency);
        logEvent(context, event, newParam);

    }

}
