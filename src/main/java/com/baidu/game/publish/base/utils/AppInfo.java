/*
 * Persists SDK app settings in the private "bdp_pref" preferences file. Every setter commits
 * synchronously, and every getter supplies its own default when the key is absent. The RSA key modulus
 * is the only one stored encrypted, through AesStringCipher in both directions, so it must always
 * be written through setRsaKeyModulus to be readable by getRsaKeyModulus.
 */
package com.baidu.game.publish.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.baidu.game.publish.base.net.session.crypto.AesStringCipher;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Application 相关数据
 *
 */
public class AppInfo {

    /**
     * Stored under the key "llat".
     */
    public static void setLastLaunchTime(Context context, int timestamp) {
        SharedPreferences preferences = context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("llat", timestamp);
        editor.commit();
    }

    public static String getRsaKeyModulus(Context context) {
        SharedPreferences settings =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        String encryptedModulus = settings.getString("pkm", null);
        // A missing or empty stored value returns null without trying to decrypt it.
        if (!TextUtils.isEmpty(encryptedModulus)) {
            return AesStringCipher.decryptString(encryptedModulus);
        } else {
            return null;
        }
    }

    public static void setRsaKeyModulus(Context context, String modulus) {
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The value is encrypted before it is written, and getRsaKeyModulus decrypts it on read.
        editor.putString("pkm", AesStringCipher.encryptString(modulus));
        editor.commit();
    }

    public static boolean isAutoLoginEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("bdp_pref",
                Context.MODE_PRIVATE);
        // Defaults to true when no choice was ever saved.
        return preferences.getBoolean("al", true);
    }

    public static void setAutoLogin(Context context, Boolean autoLogin) {
        SharedPreferences preferences = context.getSharedPreferences("bdp_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // autoLogin is unboxed here, so it must be non-null.
        editor.putBoolean("al", autoLogin.booleanValue());
        editor.commit();
    }

    public static String getErrorDescVersion(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        // Defaults to "0" when unset.
        return preferences.getString("cev", "0");
    }

    public static void setErrorDescVersion(Context context, String version) {
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("cev", version);
        editor.commit();
    }

    /**
     * 设置是否提供91登录入口
     */
    public static void set91dkLoginEntrance(Context context, boolean isOpen) {
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_open_91dk_login_entrance", isOpen);
        editor.commit();
    }

    /**
     * 认证版本,记录当前应用的认证信息
     */
    public static void setAuthenticateVersion(Context context, int version) {
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("authenticate_version", version);
        editor.commit();
    }

    /**
     * The account type of the last login's token.
     */
    public static void saveLoginType(Context context, int loginType) {
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("login_type", loginType);
        editor.commit();
    }

    public static int getAuthenticateVersion(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        // Defaults to 0 when no version was saved.
        return preferences.getInt("authenticate_version", 0);
    }

    public static void setAuthenticateState(Context context, String gameId, String lastAuthState) {
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The key is "authenticate_state" with gameId appended, for example
        // "authenticate_state123", so each game keeps its own entry.
        editor.putString("authenticate_state" + gameId, lastAuthState);
        editor.commit();
    }

    public static void setSupportSchemeData(Context context, String supportSchemeData) {
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("support_scheme_data", supportSchemeData);
        editor.commit();
    }

    public static String getSupportSchemeData(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        // Defaults to "" when unset.
        return preferences.getString("support_scheme_data", "");
    }

    public static void setPrivacyAgreed(Context context, boolean agreed) {
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("privacy_agreement", agreed);
        editor.commit();
    }

    public static boolean isPrivacyAgreed(Context context) {
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        // Defaults to false, so agreement must be saved explicitly.
        return preferences.getBoolean("privacy_agreement", false);
    }

    /*
     * Reads the app's version from PackageManager and reports foreground and screen state from system
     * services. Each lookup failure ends in an empty or false result instead of an exception.
     *
     * APP 信息类
     */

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
        int versionCode = Integer.MIN_VALUE;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
        return String.valueOf(versionCode);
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
            PowerManager powerManager = (PowerManager) context
                    .getSystemService(Context.POWER_SERVICE);
            isScreenOnResult = (Boolean) isScreenOnMethod.invoke(powerManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isScreenOnResult;
    }
}
