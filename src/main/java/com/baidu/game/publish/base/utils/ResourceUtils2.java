/*
 * Resource helpers. The string variants resolve a resource name to an ID through
 * ResourceUtils.getStringId and then read it with Context.getString.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResourceUtils2 {

    public static Drawable getDrawable2(Context context, int id){
        return context.getResources().getDrawable(id);
    }

    public static String getStringByName(Context context, String id){
        int idInt = ResourceUtils.getStringId(context, id);
        return context.getString(idInt);
    }

    public static String getFormattedString(Context context, String id, Object ...arg){
        int idInt = ResourceUtils.getStringId(context, id);
        // The arg array is passed as the format arguments for the resolved string.
        return context.getString(idInt, arg);
    }
}
