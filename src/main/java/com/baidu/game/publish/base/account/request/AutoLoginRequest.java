/*
 * Logs in again with a stored account id and signature instead of a password. create() fixes the
 * endpoint, encryption type and action id and keeps the caller's token. onPrepareRequestBody sends
 * that token's uid and sign. UserLoginRequest.onParseBody first validates the common reply fields
 * and then calls parseUser here, which attaches a fresh AutoLoginToken built from the reply, plus
 * the matching passport session key and the optional time and real-name values. A 36005 reply
 * makes the request store its original token again through the SessionManager.
 */
package com.baidu.game.publish.base.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动登录协议请求.
 * 使用已保存的id(uid)和签名验证(sign)登录
 */
public class AutoLoginRequest extends UserLoginRequest {
    private String userName;
    private AutoLoginToken autoLoginToken;

    private AutoLoginRequest(Context context, String protocolHost, SessionManager sessionManager) {
        super(context, protocolHost, sessionManager);
    }

    public static AutoLoginRequest create(Context context, String userName, AutoLoginToken loginToken) {
        AutoLoginRequest request = new AutoLoginRequest(context, Constant.BDPLATFORM_PASSPORT_URL, SessionManager.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID((short) 46);
        // An empty or null name leaves the field null. JSONObject.put with a null value leaves
        // UserName out of the body, and parseUser then sets a null local account name.
        if (!TextUtils.isEmpty(userName)) {
            request.userName = userName;
        }
        request.autoLoginToken = loginToken;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        JSONObject requestJson = new JSONObject();
        requestJson.put("AccountIDType", "1");
        // autoLoginToken must be non-null by this point, because create() stores whatever the
        // caller passes without checking it.
        requestJson.put("AccountIDValue", autoLoginToken.getUid());
        requestJson.put("AutoLoginSign", autoLoginToken.getSign());
        requestJson.put("UserName", userName);
        return requestJson;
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

        // The type is carried over from the token used for the request, while the uid and sign
        // come from the reply, so the stored token holds the server's renewed signature. Extra
        // records the login type that onParseBody has already resolved.
        final AutoLoginToken autoLoginToken = new AutoLoginToken();
        autoLoginToken.setType(this.autoLoginToken.getType());
        autoLoginToken.setUid(accountId);
        autoLoginToken.setExtra(loginUser.getLoginType());
        autoLoginToken.setSign(autoLoginSign);

        loginUser.setLocalAccountName(userName);
        loginUser.setAutoLoginToken(autoLoginToken);

        // The lookup uses the new token. When no passport matches, the session key is simply left
        // unset.
        final Passport passport = getProtocolContext().loadAutoLoginResult(getAppContext(), autoLoginToken);
        if (null != passport) {
            loginUser.setBaiduBduss(passport.getSessionKey());
        }

        Number onlineTime = JsonUtils.optNumber(body, "OnlineTime");
        if (onlineTime != null) {
            loginUser.setOnlineTime(onlineTime.longValue());
        }

        String isRealNameAuth = JsonUtils.optString(body, "IsRealNameAuth");
        if (!TextUtils.isEmpty(isRealNameAuth)) {
            // A non-numeric IsRealNameAuth is printed and ignored, so it does not fail the login
            // the way a missing required field does.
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
    protected boolean onCustomError(SessionManager ssm, int serverRet, Pair<String, Object> retMsg, JSONObject body) {
        // 36005 makes the request store the token it was created with. Returning true tells
        // onParseBody to report the reply as handled.
        if (serverRet == 36005) {
            ssm.storeAutoLoginToken(getAppContext(), autoLoginToken);
            return true;
        }
        return true;
    }
}
