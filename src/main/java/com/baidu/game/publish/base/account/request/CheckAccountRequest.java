/*
 * Verifies an account with a verify type and data and, on success, logs in with the reply.
 * create() fixes the endpoint and action id. onPrepareRequestBody sends optType 300 and repeats
 * the verify values under the login field names. The shared onParseBody in UserLoginRequest
 * validates the common fields and then calls parseUser here, which builds an AutoLoginToken of
 * type AccountTasks.accountType and copies the optional passport, online time, real-name and
 * anti-addiction values onto the user.
 */
package com.baidu.game.publish.base.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [协议请求] 校验账号，成功后执行登录
 */

public class CheckAccountRequest extends UserLoginRequest {
    private String accessToken;
    private String verifyType;
    private String verifyData;

    private CheckAccountRequest(Context context, String protocolHost, SessionManager sessionManager) {
        super(context, protocolHost, sessionManager);
    }

    /**
     * 校验账号
     */
    public static CheckAccountRequest create(Context context,String accessToken,String verifyType,String verifyData){
        CheckAccountRequest request = new CheckAccountRequest(context,Constant.BDPLATFORM_PASSPORT_URL,SessionManager.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        // Shares action id 78 with VerifyRequest. The two differ in optType and in how the reply
        // is handled.
        request.setActID((short) 78);
        request.accessToken = accessToken;
        request.verifyType = verifyType;
        request.verifyData = verifyData;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("AccessToken",accessToken);
        jsonObject.put("optType",300);
        jsonObject.put("verifyType",verifyType);
        jsonObject.put("verifyData",verifyData);
        // The same two values are sent under both the verify names and the login names.
        jsonObject.put("loginType",verifyType);
        jsonObject.put("loginData",verifyData);
        return jsonObject;
    }

    @Override
    protected Pair<Boolean, String> parseUser(LoginUser loginUser, JSONObject body) {
        super.parseUser(loginUser, body);
        Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);

        final String accountId = JsonUtils.optString(body, "AccountID");
        if (TextUtils.isEmpty(accountId)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AccountID");
            return result;
        }

        final String autoLoginSign = JsonUtils.optString(body, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AutoLoginSign");
            return result;
        }

        // Extra takes the login type that onParseBody has already resolved from the reply, the
        // saved user or the tel default.
        final AutoLoginToken autoLoginToken = new AutoLoginToken();
        autoLoginToken.setType(AccountTasks.accountType);
        autoLoginToken.setUid(accountId);
        autoLoginToken.setExtra(loginUser.getLoginType());
        autoLoginToken.setSign(autoLoginSign);

        loginUser.setAutoLoginToken(autoLoginToken);

        // The lookup runs only after the token is set. A missing passport leaves the session key
        // unset without failing the login.
        final Passport passport = getProtocolContext().loadAutoLoginResult(getAppContext(), autoLoginToken);
        if (null != passport) {
            loginUser.setBaiduBduss(passport.getSessionKey());
        }

        // OnlineTime and AntiAddictionTime are optional numbers converted with longValue(), so a
        // fractional value is truncated, for example 12.9 becomes 12.
        Number onlineTime = JsonUtils.optNumber(body, "OnlineTime");
        if (onlineTime != null) {
            loginUser.setOnlineTime(onlineTime.longValue());
        }

        String isRealNameAuth = JsonUtils.optString(body, "IsRealNameAuth");
        if (!TextUtils.isEmpty(isRealNameAuth)) {
            // Non-numeric text is printed and skipped, so the login still succeeds.
            try {
                loginUser.setRealNameAuthType(Integer.parseInt(isRealNameAuth));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Number antiAddictionTime = JsonUtils.optNumber(body, "AntiAddictionTime");
        if (antiAddictionTime != null) {
            loginUser.setAntiAddictionTime(antiAddictionTime.longValue());
        }
        return result;
    }

    @Override
    protected String updateURL() {
        String protocolHost;
        if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
            protocolHost = Constant.BDPLATFORM_PASSPORT_URL;
        } else {
            protocolHost = super.updateURL();
        }
        return protocolHost;
    }
}
