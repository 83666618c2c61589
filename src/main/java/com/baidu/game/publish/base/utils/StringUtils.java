/*
 * String helpers: a string resource read by name, null/empty checks, and the tpInfo JSON
 * ({"TPUserId":..., "TPToken":...}) that a third-party sign-in result is sent to the server as.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.third.AuthResult;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    public static String getString(Context context, String name) {
        return ResourceUtils.getString(context, name);
    }

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public static String toJson(AuthResult authResult) {
        JSONObject json = new JSONObject();
        try {
            json.put("TPUserId", authResult.getUserId());
            json.put("TPToken", authResult.getToken());
        } catch (JSONException e) {
            Logger.logError("tpInfo: " + e.getMessage());
        }
        return json.toString();
    }
}
