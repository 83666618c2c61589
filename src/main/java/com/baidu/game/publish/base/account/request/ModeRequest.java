/*
 * Sends a login by type and data, with an optional access token and a risk-control token, and
 * turns the reply into an auto-login token stored on the user. newInstance fixes encryption type
 * 4, action ID 74 and the three inputs. verifyState is public and is read when the body is
 * prepared, where it picks both the zid lookup and the IsVerify field. parseUser runs the
 * superclass parse first, then needs AccountID, AutoLoginSign and loginType in the reply.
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

public class ModeRequest extends UserLoginRequest {

    private String accessToken;
    private String loginType;
    private String loginData;
    /**
     * Must be set before the body is built; 0 takes the direct token path.
     */
    public int verifyState = 0;


    private ModeRequest(Context context, String url, SessionManager sessionManager) {
        super(context, url, sessionManager);
    }

    public static ModeRequest newInstance(Context context, String accessToken, String loginType, String loginData) {
        final ModeRequest request = new ModeRequest(context, Constant.BDPLATFORM_PASSPORT_URL, SessionManager.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID((short) 74);
        request.accessToken = accessToken;
        request.loginType = loginType;
        request.loginData = loginData;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("loginType", loginType);
        jsonObject.put("loginData", loginData);
        // Only a non-null token adds the AccessToken key, so a login without one sends just type
        // and data.
        if(accessToken != null) {
            jsonObject.put("AccessToken", accessToken);
        }
        RiskControl.TouchTracker tracker = null;
        // verifyState 0 gives 20021; any other state adds 20023, so 1 gives 20024 and 2 gives
        // 20025.
        int touchTag = verifyState == 0 ? 20021 : verifyState + 20023;
        String zid = null;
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
        // IsVerify repeats verifyState, the same state that chose the touch tag above.
        jsonObject.put("IsVerify", verifyState);
        return jsonObject;
    }

    @Override
    protected Pair<Boolean, String> parseUser(LoginUser user, JSONObject jsonObject) {
        super.parseUser(user, jsonObject);

        Pair<Boolean, String> result = new Pair<Boolean, String>(true, null);

        // Fields are checked in order; the first missing one returns false with its absent-field
        // description, and nothing is set on the user.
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

        // The token stores the reply's loginType as extra, AccountTasks.accountType as type, the
        // account ID as uid and the sign.
        AutoLoginToken autologinToken = new AutoLoginToken();
        autologinToken.setExtra(loginType);
        autologinToken.setType(AccountTasks.accountType);
        autologinToken.setUid(accountID);
        autologinToken.setSign(autoLoginSign);

        // DisplayName is not checked, so the local name may be empty.
        user.setLocalAccountName(JsonUtils.optString(jsonObject, "DisplayName"));
        user.setAutoLoginToken(autologinToken);

        return result;
    }

    @Override
    protected String updateURL() {
        String baseUrl = Constant.BDPLATFORM_PASSPORT_URL;
        return !TextUtils.isEmpty(baseUrl) ? baseUrl : super.updateURL();
    }
}
