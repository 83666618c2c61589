/*
 * Reads the host's configuration from the <meta-data> of its manifest <application>: for each key
 * asked for that is present, the value as the manifest gives it (a Boolean for "true"/"false", a
 * String, an Integer, ...).
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class ConfigReader {

    public static Map<String, Object> read(Context context, String... keys) {
        return readMetaData(context, keys);
    }

    public static HashMap<String, Object> readMetaData(Context context, String... keys) {
        HashMap<String, Object> values = new HashMap<String, Object>();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                for (String key : keys) {
                    if (metaData.containsKey(key)) {
                        values.put(key, metaData.get(key));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("meta-data: " + e.getMessage());
        }
        return values;
    }
}
