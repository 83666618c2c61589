/*
 * Looks up the SDK's resources by name (layouts, view ids, strings, drawables, styles, dimens,
 * colours, raw files) through Resources.getIdentifier in the package of the given context, so the
 * SDK works from the host app's merged resources. A name that does not exist gives 0.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtils {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getIdentifier(Context context, String name) {
        return getStringId(context, name);
    }

    public static int getResourceId(Context context, String name) {
        return getStringId(context, name);
    }

    public static int getStringByName(Context context, String name) {
        return getStringId(context, name);
    }

    public static String getString(Context context, String name) {
        int id = getStringId(context, name);
        return context.getString(id);
    }

    public static String getFormattedString(Context context, String name, Object... arg) {
        int id = getStringId(context, name);
        // The arg array is passed as the format arguments for the resolved string.
        return context.getString(id, arg);
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getIdByName(Context context, String name) {
        return getId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getLayoutByName(Context context, String name) {
        return getLayoutId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getDrawable(Context context, String name) {
        return getDrawableId(context, name);
    }

    public static Drawable getDrawableById(Context context, int id) {
        return context.getResources().getDrawable(id);
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getRawId(Context context, String name) {
        return getIdentifier(context, name, "raw");
    }

    /**
     * Returns the colour value itself (not its id).
     */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getIdentifier(context, name, "color"));
    }
}
