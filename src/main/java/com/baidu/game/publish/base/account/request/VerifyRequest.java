/*
 * Submits an account check with a caller-chosen optType. It never builds or saves a user:
 * onParseBody only marks a zero reply as ok. The body carries the access token, optType and the
 * verify type and data, with the last two repeated under the login field names.
 */
package com.baidu.game.publish.base.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [协议请求] 账号校验
 */
public class VerifyRequest extends ProtocolRequest<Void> {

    private String accessToken;
    /**
     * An Integer, so it may be null. JSONObject.put with a null value leaves optType out of the
     * body.
     */
    private Integer optType; // 校验类型
    private String verifyType;
    private String verifyData; // 校验的数据

    private VerifyRequest(Context context, String protocolHost, SessionManager sessionManager) {
        super(context, protocolHost, sessionManager);
    }

    public static VerifyRequest create(Context context,
        String accessToken, Integer optType, String verifyType, String verifyData) {
        VerifyRequest request = new VerifyRequest(context, Constant.BDPLATFORM_PASSPORT_URL, SessionManager.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID((short) 78);
        request.accessToken = accessToken;
        request.optType = optType;
        request.verifyType = verifyType;
        request.verifyData = verifyData;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        JSONObject requestJson = new JSONObject();
        requestJson.put("AccessToken", accessToken);
        requestJson.put("optType", optType);
        requestJson.put("verifyType", verifyType);
        requestJson.put("verifyData", verifyData);
        requestJson.put("loginType", verifyType);
        requestJson.put("loginData", verifyData);
        return requestJson;
    }

    @Override
    protected boolean onParseBody(SessionManager ssm, int ret, Pair<String, Void> msg, JSONObject body) {
        // Returns true for every code. Only ret 0 sets msg.first to ok; other codes keep whatever
        // the base parse put in msg.
        super.onParseBody(ssm, ret, msg, body);
        if (ret == 0) {
            msg.first = "ok";
        }
        return true;
    }

    @Override
    protected String updateURL() {
        // Uses the fixed passport URL when it is non-empty, otherwise the base class URL.
        String protocolHost;
        if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
            protocolHost = Constant.BDPLATFORM_PASSPORT_URL;
        } else {
            protocolHost = super.updateURL();
        }
        return protocolHost;
    }
}
