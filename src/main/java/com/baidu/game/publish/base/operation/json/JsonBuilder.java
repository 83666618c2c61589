/*
 * Serializes result data into JSON strings: a state code alone, a state code with user fields, or
 * the stored user id plus the platform user's name. Each method builds a fresh JSONObject and
 * returns null instead of throwing if a JSONException occurs. buildUserInfoJson reads shared state
 * through OperationManager's context, PrefStore and BDGameSdk.
 */
package com.baidu.game.publish.base.operation.json;

import com.baidu.game.publish.base.BDGameSdk;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.operation.OperationManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.PrefStore;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder {
    public String buildUserJson(int resultCode, String uid, String userName, String sessionId) {
        JSONObject stateObj = null;
        String status = null;
        try {
            stateObj = new JSONObject();
            stateObj.put("state_code", resultCode);
            stateObj.put("user_id", uid);
            stateObj.put("user_name", userName);
            stateObj.put("user_sessionid", sessionId);
            // With org.json, putting a null uid, userName or sessionId removes that key, so the
            // key is absent from the output rather than null.
            status = stateObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    public String buildStateJson(int resultCode) {
        JSONObject stateObj = null;
        String status = null;
        try {
            stateObj = new JSONObject();
            stateObj.put("state_code", resultCode);
            status = stateObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

    public String buildUserInfoJson() {
        String userInfoJson = null;
        try {
            JSONObject obj = new JSONObject();
            PrefStore pref = PrefStore.getInstance(OperationManager.getInstance().getContext());
            obj.put("dkuserid", pref.getString("userid"));
            // The username key is added only when a context exists and the SDK returns a user;
            // otherwise the JSON carries dkuserid alone.
            if (OperationManager.getInstance().getContext() != null) {
                BDPlatformUser user = BDGameSdk
                        .getInstance().getPlatformUser(OperationManager.getInstance().getContext());
                if (user != null) {
                    obj.put("username", user.getName());
                }
            }
            userInfoJson = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(e.toString());
        }
        return userInfoJson;
    }
}
