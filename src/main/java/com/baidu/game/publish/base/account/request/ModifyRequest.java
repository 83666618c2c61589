/*
 * Sends a phone number and verification code together with an access token. A successful reply is
 * processed by UserLoginRequest.onParseBody like any other login. create() takes the current login
 * user's account id to serve as the device id for the risk-control token. onPrepareRequestBody
 * derives a touch tag from verifyState and asks RiskControl for a token. parseUser attaches a new
 * AutoLoginToken of type AccountTasks.accountType, with extra fixed to tel.
 */
package com.baidu.game.publish.base.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.RiskControl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  [协议请求] 手机验证码校验
 */

public class ModifyRequest extends UserLoginRequest {
    private String accessToken;
    private String countryCode;
    private String mobileNo;
    private String code;
    private String deviceId;
    /**
     * Callers set this before the request is sent. A value of 0 and a non-zero value select
     * different touch tags, and the value is also sent as IsVerify.
     */
    public int  verifyState = 0;


    private ModifyRequest(Context context, String protocolHost, SessionManager sessionManager) {
        super(context, protocolHost, sessionManager);
    }

    /**
     * 手机验证码校验
     */
    public static ModifyRequest create(Context context,String accessToken,String countryCode,String mobileNo,String code){
        ModifyRequest request = new ModifyRequest(context, Constant.BDPLATFORM_PASSPORT_URL, SessionManager.getInstance());
        // Requires LoginService to hold a login user already. That user's account id becomes
        // deviceId.
        String deviceId = LoginService.getInstance().getLoginUser().getAccountId();
        request.setEncryptType(ENCRYPT_AES);
        request.setActID((short) 73);
        request.countryCode = countryCode;
        request.accessToken = accessToken;
        request.mobileNo = mobileNo;
        request.code = code;
        request.deviceId = deviceId;
        return request;
    }
    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        JSONObject requestJson = new JSONObject();
        requestJson.put("AccessToken",accessToken);
        requestJson.put("mobileNo",mobileNo);
        requestJson.put("code",code);
        requestJson.put("cc",countryCode);
        // For example, verifyState 0 gives 20021 and verifyState 2 gives 20025.
        int touchTag;
        if (verifyState == 0) {
            touchTag = 20021;
        } else {
            touchTag = verifyState + 20023;
        }
        //检测风险控制参数.
        String zidStr = "";
        // For state 0 the token is fetched directly. For other states RiskControl is asked
        // whenever no tracker token is available.
        if (verifyState == 0) {
            zidStr = RiskControl.getSecurityToken(getAppContext(), deviceId, touchTag, null);
        } else {
            RiskControl.TouchTracker tracker = null;
            zidStr = tracker != null ? tracker.lastToken : null;
            if (TextUtils.isEmpty(zidStr)) {
                zidStr = RiskControl.getSecurityToken(getAppContext(), deviceId, touchTag, null);
            }
        }
        requestJson.put("zid", zidStr);
        // IsVerify carries the raw verifyState, so the server sees the same value that chose the
        // touch tag.
        requestJson.put("IsVerify", verifyState);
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

        // Unlike the other login requests, extra is always tel and the type is fixed rather than
        // copied from an earlier token.
        final AutoLoginToken autoLoginToken = new AutoLoginToken();
        autoLoginToken.setType(AccountTasks.accountType);
        autoLoginToken.setUid(accountId);
        autoLoginToken.setSign(autoLoginSign);
        autoLoginToken.setExtra("tel");
        loginUser.setAutoLoginToken(autoLoginToken);

        return result;
    }

    @Override
    protected String updateURL() {
        String protocolHost;
        // Same host choice as UserLoginRequest.updateURL.
        if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
            protocolHost = Constant.BDPLATFORM_PASSPORT_URL;
        } else {
            protocolHost = super.updateURL();
        }
        return protocolHost;
    }
}
