/*
 * Stand-in for the maker's legacy device-id utility: getCUID answers the same device CUID as
 * CommonParam.getCUID (derived from the device's ANDROID_ID). Logs what it answers.
 */
package com.baidu.android.common.util;

import android.content.Context;
import android.util.Log;

public class DeviceId {

    public static String getCUID(Context context) {
        String cuid = CommonParam.getCUID(context);
        Log.d("DeviceId", "getCUID " + cuid);
        return cuid;
    }
}
