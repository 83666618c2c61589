/*
 * Screen metrics for sizing the SDK's windows: size and dp conversion hand on to DeviceInfo;
 * isLandscape tells the orientation; convertSize turns pixels into dp.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return DeviceInfo.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DeviceInfo.getScreenHeight(context);
    }

    public static int dpToPx(Context context, int dp) {
        return DeviceInfo.dipToPx(context, dp);
    }

    public static boolean isLandscape(Context context) {
        return DeviceInfo.getScreenOrientation(context) == 1;
    }

    /**
     * Pixels to dp.
     */
    public static float convertSize(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
