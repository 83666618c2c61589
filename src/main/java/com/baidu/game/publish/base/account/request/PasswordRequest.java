/*
 * Sends a credential login made of a login type and login data plus a risk-control token, and
 * fills the user with an auto-login token built from the reply. newInstance sets encryption type
 * 4, action ID 72 and both inputs; unlike ModeRequest it never sends AccessToken. verifyState is
 * public and 0 by default, and must be set before onPrepareRequestBody runs, because it selects
 * the zid path and is echoed as IsVerify.
 */
package com.baidu.game.publish.base.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.RiskControl;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRequest extends UserLoginRequest {

    private String loginType;
    private String loginData;
    public int verifyState = 0;
    private PasswordRequest(Context context, String url, SessionManager sessionManager) {
        super(context, url, sessionManager);
    }

    public static PasswordRequest newInstance(Context context, String loginType, String loginData) {
        final PasswordRequest request = new PasswordRequest(context, Constant.BDPLATFORM_PASSPORT_URL, SessionManager.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID((short) 72);
        request.loginType = loginType;
        request.loginData = loginData;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginType", loginType);
        jsonObject.put("loginData", loginData);
        RiskControl.TouchTracker tracker = null;
        // Example: verifyState 0 yields 20021, while verifyState 3 yields 3 + 20023 = 20026; the
        // same value goes to either getSecurityToken call.
        int touchTag = verifyState == 0 ? 20021 : verifyState + 20023;
        String zid = null;
        // With verifyState 0 a token is always requested directly.
        if(verifyState == 0) {
            zid = RiskControl.getSecurityToken(getAppContext(), loginData, touchTag, null);
        } else {
            // fall back to a fresh token when no tracked one exists
            zid = tracker != null ? tracker.lastToken : null;
            if(TextUtils.isEmpty(zid)) {
                zid = RiskControl.getSecurityToken(getAppContext(), loginData, touchTag, null);
            }
        }
        jsonObject.put("zid", zid);
        jsonObject.put("IsVerify", verifyState);
        return jsonObject;
    }

    @Override
    protected Pair<Boolean, String> parseUser(LoginUser user, JSONObject jsonObject) {
        // The superclass parse runs first; the checks below only decide the returned pair and what
        // this method adds to user.
        super.parseUser(user, jsonObject);

        Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);

        // A missing AccountID, AutoLoginSign or loginType stops at the first absent one with false
        // and a description naming it.
        String accountID = JsonUtils.optString(jsonObject, "AccountID");
        if (TextUtils.isEmpty(accountID)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AccountID");
            return result;
        }
        String autoLoginSign = JsonUtils.optString(jsonObject, "AutoLoginSign");
        if (TextUtils.isEmpty(autoLoginSign)) {
            result.first = false;
            result.second = getAbsentErrorDesc("AutoLoginSign");
            return result;
        }
        String loginType = JsonUtils.optString(jsonObject, "loginType");
        if (TextUtils.isEmpty(loginType)) {
            result.first = false;
            result.second = getAbsentErrorDesc("loginType");
            return result;
        }

        // Built only after all three fields are present, so a failed parse here never sets an
        // auto-login token on the user.
        AutoLoginToken autologinToken = new AutoLoginToken();
        autologinToken.setExtra(loginType);
        autologinToken.setType(AccountTasks.accountType);
        autologinToken.setUid(accountID);
        autologinToken.setSign(autoLoginSign);

        user.setLocalAccountName(JsonUtils.optString(jsonObject, "DisplayName"));
        user.setAutoLoginToken(autologinToken);

        return result;
    }

    @Override
    protected String updateURL() {
        // The superclass URL is used only if the passport URL constant is empty.
        String baseUrl = Constant.BDPLATFORM_PASSPORT_URL;
        return !TextUtils.isEmpty(baseUrl) ? baseUrl : super.updateURL();
    }
}
