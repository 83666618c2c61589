/*
 * Builds the real-name status query and turns its reply into an AuthenticateResult. newInstance
 * fixes the endpoint, AES encryption and action id 55; onPrepareRequestBody sends the access
 * token, the From mode and money. onParseBody checks the required reply fields, fills the result
 * and updates the logged-in user's auth type and anti-addiction time. A missing required field
 * makes onParseBody return false, with pair.first set from getAbsentErrorDesc for that key.
 */
package com.baidu.game.publish.base.authenticate.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateRequest extends ProtocolRequest<AuthenticateResult> {
    
    private String accessToken;
    /**
     * Public and not set by newInstance, so callers assign it after creating the request and
     * before the body is built; it defaults to 0.
     */
    public int money = 0;

    private String from;

    protected AuthenticateRequest(Context context, String url,
            SessionManager session) {
        super(context, url, session);
    }
    
    public static AuthenticateRequest newInstance(Context context, String accessToken,
            String from) {
        AuthenticateRequest request = new AuthenticateRequest(context,
                Constant.BDPLATFORM_PASSPORT_URL,
                SessionManager.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID((short) 55);
        request.accessToken = accessToken;
        // From is stored as given; AuthenticateFlow passes "0" for the required mode and "1"
        // otherwise.
        request.from = from;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager session)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("AccessToken", accessToken);
        json.put("From", from);
        json.put("Money", money);

        return json;
    }

    @Override
    protected boolean onParseBody(SessionManager session, int serverCode,
            Pair<String, AuthenticateResult> pair, JSONObject bodyJson) {
        // The parent runs first on every reply; only serverCode 0 is parsed further, and any other
        // code returns true with pair left as the parent set it.
        super.onParseBody(session, serverCode, pair, bodyJson);
        if (serverCode == 0) {// 解析还成功了
            // IsRealNameAuth, BaiduOauthID, AuthInfo, RealNameAuthUrl and IsEnterCashier are
            // checked in this order, and the first empty one stops parsing, so a reply missing two
            // of them reports only the earlier one.
            String isRealNameAuth = JsonUtils.optString(bodyJson, "IsRealNameAuth");
            if (TextUtils.isEmpty(isRealNameAuth)) {
                pair.first = getAbsentErrorDesc("IsRealNameAuth");
                return false;
            }
            String baiduOauthID = JsonUtils.optString(bodyJson, "BaiduOauthID");
            if (TextUtils.isEmpty(baiduOauthID)) {
                pair.first = getAbsentErrorDesc("BaiduOauthID");
                return false;
            }

            String authInfo = JsonUtils.optString(bodyJson, "AuthInfo");
            if (TextUtils.isEmpty(authInfo)) {
                pair.first = getAbsentErrorDesc("AuthInfo");
                return false;
            }
            String realNameAuthUrl = JsonUtils.optString(bodyJson, "RealNameAuthUrl");
            if (TextUtils.isEmpty(realNameAuthUrl)) {
                pair.first = getAbsentErrorDesc("RealNameAuthUrl");
                return false;
            }
            String isEnterCashier = JsonUtils.optString(bodyJson, "IsEnterCashier");
            if (TextUtils.isEmpty(isEnterCashier)) {
                pair.first = getAbsentErrorDesc("IsEnterCashier");
                return false;
            }

            AuthenticateResult ar = new AuthenticateResult();
            ar.setAuthInfo(authInfo);
            ar.setBaiduOauthId(baiduOauthID);
            ar.setIsRealNameAuth(isRealNameAuth);
            // The version comes from local AppInfo, not from the reply.
            ar.setRealNameAuthVer(AppInfo.getAuthenticateVersion(getAppContext()));
            ar.setRealNameAuthUrl(realNameAuthUrl);
            ar.setIsEnterCashier(isEnterCashier);
            ar.setAntiAddictionTime(JsonUtils.optString(bodyJson, "AntiAddictionTime"));
            
            // Both cashier flags default to 0 when absent; intValue truncates, so 1.9 becomes 1.
            int cashierNeedAuthenticate = 0;
            Number num = JsonUtils.optNumber(bodyJson, "CashierNeedAuthenticate");
            if (num != null) {
                cashierNeedAuthenticate = num.intValue();
            }
            int cashierNeedAuthenticateForce = 0;
            num = JsonUtils.optNumber(bodyJson, "CashierNeedAuthenticateForce");
            if (num != null) {
                cashierNeedAuthenticateForce = num.intValue();
            }
            ar.setCashierNeedAuthenticate(cashierNeedAuthenticate);
            ar.setCashierNeedAuthenticateForce(cashierNeedAuthenticateForce);

            // This updates the shared login user, so IsRealNameAuth must be an integer string here
            // and AntiAddictionTime a long, because parseInt and parseLong throw
            // NumberFormatException otherwise.
            LoginUser loginUser = LoginService.getInstance().getLoginUser();
            // 更新状态
            if (loginUser != null) {
                loginUser.setRealNameAuthType(Integer.parseInt(ar.getIsRealNameAuth()));
                // 如果反沉迷时间不为空就解析设置
                if(!TextUtils.isEmpty(ar.getAntiAddictionTime()) ){
                    loginUser.setAntiAddictionTime(Long.parseLong(ar.getAntiAddictionTime()));
                }
                
            }
            // The result is set in pair only after every update above has run.
            pair.first = "ok";
            pair.second = ar;
            return true;
        }
        return true;
    }
}
