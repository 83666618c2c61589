/*
 * Gates calls into the XSH library and feeds it touch data. Every entry point first checks
 * AccountTasks.isAccountTypeTwoOrFour and BDGameSdk.isZiAn, and skips XSH completely
 * when either is true. initXsh is meant to run before tokens are requested. getSecurityToken
 * registers Constant.oaid as the device ID the first time it is available. TouchTracker turns one
 * down-move-up gesture into a JSON track, and XSH turns that track into a token kept in a static
 * field that all trackers share.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.game.publish.base.BDGameSdk;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.xsecurity.ac.XSH;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiskControl {

    /**
     * 记录一次触摸的时间和轨迹，抬起时交给XSH生成数据
     */
    public static class TouchTracker {
        /**
         * Holds the token from the latest completed gesture of any tracker. It keeps the old value
         * until the next ACTION_UP replaces it.
         */
        public static String lastToken;
        /**
         * Created on ACTION_DOWN and cleared after ACTION_UP. Key "1" holds the down time, "2" the
         * up time and "3" the position list.
         */
        JSONObject trackData;
        JSONArray positions;

        /**
         * Always returns true, including in the gated modes. It expects ACTION_DOWN before MOVE or
         * UP, because only DOWN creates trackData and positions.
         */
        public boolean recordTouch(View view, MotionEvent motionEvent) {
            if (AccountTasks.isAccountTypeTwoOrFour()) {
                return true;
            }

            if (BDGameSdk.isZiAn()) {
                return true;
            }

            // Raw screen coordinates joined by a dash, for example "120.0-340.5".
            String position = motionEvent.getRawX() +
                    "-" +
                    motionEvent.getRawY();

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    long upTime = System.currentTimeMillis();
                    try {
                        trackData.put("2", upTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    positions.put(position);
                    try {
                        trackData.put("3", positions);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The whole track is serialized and passed to XSH.gzfi with a null extra and
                    // type 20027. The result becomes lastToken.
                    lastToken = XSH.gzfi(view.getContext().getApplicationContext(),
                            null, 20027, trackData.toString());
                    // Clearing both fields makes the next gesture start from a new ACTION_DOWN.
                    trackData = null;
                    positions = null;
                    break;
                case MotionEvent.ACTION_DOWN:
                    trackData = new JSONObject();
                    positions = new JSONArray();
                    long downTime = System.currentTimeMillis();
                    try {
                        trackData.put("1", downTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    positions.put(position);
                    break;
                case MotionEvent.ACTION_MOVE:
                    positions.put(position);
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * Remembers that an OAID was already given to XSH, so getSecurityToken registers it only once.
     */
    public static String cachedOaid;

    public static void initXsh(Context context) {
        if (AccountTasks.isAccountTypeTwoOrFour()) {
            Logger.logWtfTagged("global", "HTJ will not init");
            return;
        }

        if (BDGameSdk.isZiAn()) {
            Logger.logWtfTagged("zian", "HTJ will not init");
            return;
        }

        int[] types = new int[1];
        types[0] = 1;
        XSH.init(context, "YOUR_XSH_APP_ID", "YOUR_XSH_APP_KEY", types);
        // The policy agreement is set to true right after init, in the same call.
        XSH.setAgreePolicy(context, true);
    }

    /**
     * Uses the same two gates as initXsh. When either applies, XSH never receives the ID.
     */
    public static void setDeviceId(Context context, String deviceId) {
        if (AccountTasks.isAccountTypeTwoOrFour()) {
            return;
        }

        if (BDGameSdk.isZiAn()) {
            return;
        }

        XSH.setDid(context, deviceId);
    }

    /**
     * In the gated modes it returns the fixed strings "global" or "zian" instead of an XSH token,
     * so callers always get a non-empty value from those paths.
     */
    public static String getSecurityToken(Context context, String extra, int type, String data) {
        if (AccountTasks.isAccountTypeTwoOrFour()) {
            return "global";
        }

        if (BDGameSdk.isZiAn()) {
            return "zian";
        }

        // Registers the OAID only when none is cached and Constant.oaid is non-empty. While
        // Constant.oaid is still empty, every call checks again.
        if (TextUtils.isEmpty(cachedOaid) && !TextUtils.isEmpty(Constant.oaid)) {
            setDeviceId(context, Constant.oaid);
            cachedOaid = Constant.oaid;
        }

        return XSH.gzfi(context, extra, type, data);
    }
}
