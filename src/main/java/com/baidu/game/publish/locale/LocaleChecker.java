/*
 * Tells whether the context's current configuration locale is one of a few fixed languages. Each
 * method reads the locale again on every call, so the answer follows configuration changes, and
 * the methods need no call order.
 */
package com.baidu.game.publish.locale;

import android.content.Context;

import java.util.Locale;

public class LocaleChecker {

    public static boolean isSimplifiedChinese(Context context) {
        Locale currentLocale = context.getResources().getConfiguration().locale;
        // Locale.equals compares language, country and variant together, so zh_CN matches but a
        // bare zh or zh_TW does not.
        if (currentLocale.equals(new Locale("zh", "CN", ""))) { // 判断是否是简体中文
            return true;
        }
        return false;
    }

    public static boolean isTraditionalChinese(Context context) {
        Locale currentLocale = context.getResources().getConfiguration().locale;
        if (currentLocale.equals(new Locale("zh", "TW", ""))) { // 判断是否是繁体中文
            return true;
        }
        return false;
    }

    public static boolean isThai(Context context) {
        Locale currentLocale = context.getResources().getConfiguration().locale;
        String language = currentLocale.getLanguage();
        Locale locale = new Locale("th", "TH", "");
        // Unlike the other checks, only the language part is compared, so th matches with any
        // country or none, for example both th_TH and th.
        if (language.equals(locale.getLanguage())) { // 判断是否是泰语
            return true;
        }
        return false;
    }

    public static boolean isEnglishUS(Context context) {
        Locale currentLocale = context.getResources().getConfiguration().locale;
        if (currentLocale.equals(new Locale("en", "US", ""))) { // 判断是否是英语
            return true;
        }
        return false;
    }
}
