/*
 * Orientation helpers for translucent Activities. Android 8.0 (API 26) refuses to create a
 * translucent or floating Activity that has a fixed orientation, so requestOrientation, called
 * before super.onCreate, clears the fixed orientation of such an Activity on that version.
 */
package com.baidu.game.publish.base.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import java.lang.reflect.Field;

public class ActivityUtils {

    public static void requestOrientation(Activity activity) {
        if (Build.VERSION.SDK_INT != 26 || !isTranslucentOrFloating(activity)) {
            return;
        }
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        } catch (Exception e) {
            Logger.logError("requestOrientation: " + e.getMessage());
        }
    }

    public static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray attributes = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        boolean result = attributes.getBoolean(0, false) || attributes.getBoolean(1, false);
        attributes.recycle();
        return result;
    }
}
