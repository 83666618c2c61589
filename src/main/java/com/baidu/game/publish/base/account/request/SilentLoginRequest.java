/*
 * Logs in without credentials, using encryption type 0 and action id 61. It does not override
 * onPrepareRequestBody, so the body is whatever the base class builds, and it relies on
 * UserLoginRequest.onParseBody to process the reply. parseUser only requires AccountID and
 * AutoLoginSign and stores them in a new AutoLoginToken of type AccountTasks.accountType.
 */
package com.baidu.game.publish.base.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONObject;

/**
 * [协议请求] 静默登录
 */

public class SilentLoginRequest extends UserLoginRequest {

    private SilentLoginRequest( Context context, String protocolHost, SessionManager sessionManager) {
        super(context, protocolHost, sessionManager);
    }

    public static SilentLoginRequest create(Context context){
        SilentLoginRequest request = new SilentLoginRequest(context,Constant.BDPLATFORM_PASSPORT_URL,SessionManager.getInstance());
        // Encryption type 0, where the other login requests here use 4.
        request.setEncryptType(ENCRYPT_RAW);
        request.setActID((short) 61);
        return request;
    }

    @Override
    protected Pair<Boolean, String> parseUser(LoginUser loginUser, JSONObject body) {
        super.parseUser(loginUser, body);
        Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);
        final String accountId = JsonUtils.optString(body,"AccountID");
        // If either field is missing the whole login fails, so onParseBody saves nothing.
        if (TextUtils.isEmpty(accountId)){
            result.first = false;
            result.second = getAbsentErrorDesc("AccountID");
            return result;
        }
        final String autoLoginSign = JsonUtils.optString(body,"AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)){
            result.first = false;
            result.second = getAbsentErrorDesc("AutoLoginSign");
            return result;
        }
        final AutoLoginToken autoLoginToken = new AutoLoginToken();
        autoLoginToken.setType(AccountTasks.accountType);
        autoLoginToken.setUid(accountId);
        autoLoginToken.setSign(autoLoginSign);
        // Extra is the login type already resolved by onParseBody, for example tel when neither
        // the reply nor a saved user supplies one.
        autoLoginToken.setExtra(loginUser.getLoginType());
        loginUser.setAutoLoginToken(autoLoginToken);
        return result;
    }
}
