/*
 * Logs a guest back in with a stored account id and guest signature. create() keeps the caller's
 * user name and AutoLoginToken. onPrepareRequestBody sends the token's type, uid and sign. After
 * UserLoginRequest.onParseBody checks the common fields, parseUser replaces the token with one
 * carrying the reply's AccountID and AutoLoginSign and attaches any matching passport session key.
 * A 36005 reply makes the request store its original token again.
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
 * 游客帐号登录(通过帐号和登录签名登录).
 */
public class TokenLoginRequest extends UserLoginRequest {
    private String userName;
    private AutoLoginToken autoLoginToken;

    private TokenLoginRequest(Context context, String protocolHost, SessionManager sessionManager) {
        super(context, protocolHost, sessionManager);
    }

    public static TokenLoginRequest create(Context context, String userName, AutoLoginToken loginToken) {
        TokenLoginRequest request = new TokenLoginRequest(context, Constant.BDPLATFORM_PASSPORT_URL, SessionManager.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID((short) 62);
        // Unlike AutoLoginRequest, the user name is kept even when empty. It is never sent in the
        // body and is used only as the local account name.
        request.userName = userName;
        request.autoLoginToken = loginToken;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        JSONObject requestJson = new JSONObject();

        // The account id type is the token's own type written as text, where AutoLoginRequest
        // always sends "1".
        requestJson.put("AccountIDType", String.valueOf(autoLoginToken.getType()));
        requestJson.put("AccountIDValue", autoLoginToken.getUid());
        requestJson.put("guestAutoLoginSign", autoLoginToken.getSign());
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

        // 蓝码登录维持票据
        final String autoLoginSign = JsonUtils.optString(body, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AutoLoginSign");
            return result;
        }

        final AutoLoginToken autoLoginToken = new AutoLoginToken();
        // The type comes from the token used for the request, so the renewed token stays the same
        // kind. The sign is the new AutoLoginSign from the reply.
        autoLoginToken.setType(this.autoLoginToken.getType());
        autoLoginToken.setUid(accountId);
        autoLoginToken.setSign(autoLoginSign);
        autoLoginToken.setExtra(loginUser.getLoginType());

        loginUser.setLocalAccountName(userName);
        loginUser.setAutoLoginToken(autoLoginToken);

        final Passport passport = getProtocolContext().loadAutoLoginResult(getAppContext(), autoLoginToken);
        if (null != passport) {
            loginUser.setBaiduBduss(passport.getSessionKey());
        }
        return result;
    }

    @Override
    protected boolean onCustomError(SessionManager ssm, int serverRet, Pair<String, Object> retMsg, JSONObject body) {
        // 36005 stores the token this request was created with and still reports the reply as
        // handled.
        if (serverRet == 36005) {
            ssm.storeAutoLoginToken(getAppContext(), autoLoginToken);
            return true;
        }
        return true;
    }
}
