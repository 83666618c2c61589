/*
 * Resolves a readable message for a numeric error code and keeps the message table current.
 * getError looks first in a JSON table saved to app storage, then in a bundled copy, and then
 * falls back to a string resource, so callers always get a pair carrying the code. scheduleUpdate
 * runs a background task that compares the wanted version with the stored one. If they differ, the
 * task downloads a new table, saves it, and only then records the new version.
 */
package com.baidu.game.publish.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.net.config.ErrorConfigRequest;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.utils.JsonFileLoader;
import com.baidu.game.publish.base.utils.ResourceUtils;

import org.json.JSONObject;

class ChannelErrorStore extends JsonFileLoader {
    
    /**
     * Looks the code up under its decimal string key, so code 1001 reads key "1001". An empty or
     * absent entry falls back to the "Default" entry, and null comes back when neither is present.
     */
    private static String pickMessage(JSONObject json, int code) {
        String detail = json.optString(String.valueOf(code));
        if (!TextUtils.isEmpty(detail)) {
            return detail;
        }

        return json.optString("Default", null);
    }

    /**
     * Uses the table last downloaded and saved under "bdp_error", and returns null when there is
     * no such table or no message for the code.
     */
    private static Pair<Integer, String> readCachedError(Context context, int code) {
        JSONObject json = loadErrorJson(context);
        if (json != null) {
            String detail = pickMessage(json, code);
            if (!TextUtils.isEmpty(detail)) {
                return new Pair<>(code, detail);
            }
        }
        return null;

    }

    /**
     * Runs the same lookup against the bundled copy, which is reached only when the saved table
     * gave nothing.
     */
    private static Pair<Integer, String> readDefaultError(Context context, int code) {
        JSONObject json = loadErrorJsonRaw(context);
        if (json != null) {
            String detail = pickMessage(json, code);
            if (!TextUtils.isEmpty(detail)) {
                return new Pair<>(code, detail);
            }
        }
        return null;
    }

    /**
     * Static synchronized, so saves and loadErrorJson lock on the class and a download cannot
     * write the file while a lookup reads it.
     */
    private static synchronized boolean saveError(Context context, JSONObject json) {
        return saveJson(context, json, "bdp_error");
    }

    private static synchronized JSONObject loadErrorJson(Context context) {
        return loadFileJson(context, "bdp_error");
    }

    private static JSONObject loadErrorJsonRaw(Context context) {
        return loadRawJson(context, "bdp_error", false);
    }

    /**
     * A missing or non-numeric stored version yields 0, so the next update with any other version
     * string fetches a table.
     */
    protected int getErrorDescVersion(Context context) {
        String version = AppInfo.getErrorDescVersion(context);
        try {
            return Integer.parseInt(version);
        } catch (Exception ignore) {
            return 0;
        }
    }

    protected void saveErrorDescVersion(Context context, String version) {
        AppInfo.setErrorDescVersion(context, version);
    }

    public Pair<Integer, String> getError(Context context, int code) {
        Pair<Integer, String> error;
        error = readCachedError(context, code);
        if (error != null) {
            return error;
        }
        error = readDefaultError(context, code);
        if (error != null) {
            return error;
        }
        // As a last resort this uses the generic network-error string, so the result is never
        // null.
        String msg = context.getString(ResourceUtils.getStringId(context, "bdp_request_net_error"));
        return new Pair<>(code, msg);
    }

    private class ErrorDescUpdateTask implements Runnable {

        private String version;
        private Context appContext;

        ErrorDescUpdateTask(Context context, String version) {
            this.version = version;
            this.appContext = context;
        }

        private void fetchErrorDesc() {
            ErrorConfigRequest request = ErrorConfigRequest.createPassportRequest(appContext);
            RequestExecutor.create().performRequest(request, new ResultCallback<JSONObject>() {
                @Override
                public void onCallback(int resultCode, String resultDesc, JSONObject result) {
                    if (resultCode == 0 && result != null) {
                        // The version is stored only after the table is saved. A failed save
                        // leaves the old version, so a later scheduled update tries again.
                        boolean saved = saveError(appContext, result);
                        if (!saved) {
                            return;
                        }
                        saveErrorDescVersion(appContext, version);
                    }
                }
            });
        }

        @Override
        public void run() {
            // The stored value is parsed to an int and printed back before the string compare, so
            // a stored "5" matches only a requested "5".
            if (version.equals(String.valueOf(getErrorDescVersion(appContext)))) {
                return;
            }
            fetchErrorDesc();
        }
    }

    void scheduleUpdate(Context context, String version) {
        ErrorDescUpdateTask updateTask = new ErrorDescUpdateTask(context, version);
        submit(updateTask);
    }
}
