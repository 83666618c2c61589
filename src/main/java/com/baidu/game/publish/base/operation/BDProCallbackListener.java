/*
 * Hands the floating window's "change user" event (state_code 2005) to the change-account listener
 * the game registered.
 */
package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.BDErrorCode;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class BDProCallbackListener {

    public static void onSuspendWindowChangeUser(String json) {
        Logger.debug("BDProCallbackListener", "onSuspendWindowChangeUser " + json);
        int stateCode;
        try {
            stateCode = new JSONObject(json).getInt("state_code");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        IResponse<Void> callback = OPHelper.changeAccountCallback;
        if (stateCode == BDErrorCode.EC_CHANGE_USER && callback != null) {
            callback.onResponse(stateCode, json, null);
        }
    }
}
