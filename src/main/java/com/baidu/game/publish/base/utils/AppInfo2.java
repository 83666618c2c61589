/*
 * Reads the app's version from PackageManager and reports foreground and screen state from system
 * services. Each lookup failure ends in an empty or false result instead of an exception.
 */
package com.baidu.game.publish.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import java.lang.reflect.Method;
import java.util.List;

/**
 * APP 信息类
 *
 */
public class AppInfo2 {
    /**
     * 获取版本名称
     * @param context 上下文
     * @return 版本名称
     */
    public static String getVersionName(Context context) {
        // Returns "" when the package can't be found.
        String version = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return version;
    }

    public static String getVersionCode(Context context) {
        // The version code is returned as text, for example "42", or "" when the package can't be
        // found.
        int versioncode = Integer.MIN_VALUE;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versioncode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return String.valueOf(versioncode);
    }

    /**
     * 判断应用是否位于前台
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = null;
        if (am != null) {
            infos = am.getRunningAppProcesses();
        }

        if (infos == null) {
            return false;
        }

        // Only the process whose name equals the package name is checked, so other processes of
        // the app are ignored.
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.processName.equals(context.getPackageName())) {
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Method isScreenOnMethod;

    public static boolean isScreenOn(Context context) {
        boolean isScreenOnResult = false;

        try {
            // PowerManager.isScreenOn is looked up by reflection on every call. Any failure in the
            // lookup or the call leaves the result false.
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
            PowerManager localPowerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            isScreenOnResult = (Boolean) isScreenOnMethod.invoke(localPowerManager);
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        return isScreenOnResult;
    }
}
