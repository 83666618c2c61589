/*
 * Hands the floating window's "change user" event (state_code 2005) to the change-account listener
 * the game registered: the login screen opens and its result goes to that listener.
 */
package com.baidu.game.publish.base.operation;

import android.app.Activity;

import com.baidu.game.publish.base.BDErrorCode;
import com.baidu.game.publish.base.BDPlatformFacade;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.Scheduler;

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
        final Activity activity = OPHelper.changeAccountActivity;
        final IResponse<Void> callback = OPHelper.changeAccountCallback;
        if (stateCode != BDErrorCode.EC_CHANGE_USER || activity == null) {
            return;
        }
        Scheduler.post(new Runnable() {
            @Override
            public void run() {
                BDPlatformFacade.loginWithCallback(activity, callback);
            }
        });
    }
}
