/*
 * Holds the server's real-name status and converts it to and from JSON for storage.
 * AuthenticateRequest fills it through the setters, AuthenticateFlow reads the decision fields,
 * and toJson produces the string AuthenticateFlow passes to AppInfo.setAuthenticateState, which
 * parse can read back. The JSON keys match the server's reply names, except realNameAuthVer.
 */
package com.baidu.game.publish.base.authenticate.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateResult {
    private String baiduOauthId;
    /**
     * Filled from AppInfo by AuthenticateRequest, not from the server.
     */
    private int realNameAuthVer; //版本号
    private String isRealNameAuth;//是否实名验证
    private String isEnterCashier; //是否进入收银台
    private String realNameAuthUrl;
    private String authInfo;
    private String antiAddictionTime;
    /**
     * Set only through its setter; toJson does not write it and parse does not read it, so a
     * parsed copy always holds 0.
     */
    private int cashierNeedAuthenticate = 0; //收银台是否需要实名 1：需要  0：不需要
    
    public static AuthenticateResult parse(String src) {
        // Empty or null input gives null.
        if (TextUtils.isEmpty(src))
            return null;
        try {
            JSONObject jsonObject = new JSONObject(src);
            AuthenticateResult result = new AuthenticateResult();
            // BaiduOauthID is required: getString throws when it is absent, and the catch returns
            // null. The other keys fall back to "" or 0 through optString and optInt.
            result.baiduOauthId = jsonObject.getString("BaiduOauthID");
            result.realNameAuthVer = jsonObject.optInt("realNameAuthVer");
            result.isRealNameAuth = jsonObject.optString("IsRealNameAuth");
            result.isEnterCashier = jsonObject.optString("IsEnterCashier");
            result.realNameAuthUrl = jsonObject.optString("RealNameAuthUrl");
            result.authInfo = jsonObject.optString("AuthInfo");
            result.antiAddictionTime = jsonObject.optString("AntiAddictionTime");
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public String toJson() {
        // Nothing is written without IsRealNameAuth, so a result with an empty status serializes
        // to null.
        if (TextUtils.isEmpty(isRealNameAuth)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json drops a key whose value is null, so unset strings are left out, and parse
            // later reads them as "".
            jsonObject.put("BaiduOauthID", baiduOauthId);
            jsonObject.put("realNameAuthVer", realNameAuthVer);
            jsonObject.put("IsRealNameAuth", isRealNameAuth);
            jsonObject.put("IsEnterCashier", isEnterCashier);
            jsonObject.put("RealNameAuthUrl", realNameAuthUrl);
            jsonObject.put("AuthInfo", authInfo);
            jsonObject.put("AntiAddictionTime", antiAddictionTime);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getIsEnterCashier() {
        return isEnterCashier;
    }

    public void setIsEnterCashier(String isEnterCashier) {
        this.isEnterCashier = isEnterCashier;
    }

    public String getRealNameAuthUrl() {
        return realNameAuthUrl;
    }

    public void setRealNameAuthUrl(String realNameAuthUrl) {
        this.realNameAuthUrl = realNameAuthUrl;
    }

    public void setRealNameAuthVer(int realNameAuthVer) {
        this.realNameAuthVer = realNameAuthVer;
    }
    
    public String getIsRealNameAuth() {
        return isRealNameAuth;
    }

    public void setIsRealNameAuth(String isRealNameAuth) {
        this.isRealNameAuth = isRealNameAuth;
    }

    public String getBaiduOauthId() {
        return baiduOauthId;
    }

    public void setBaiduOauthId(String baiduOauthId) {
        this.baiduOauthId = baiduOauthId;
    }

    public String getAuthInfo() {
        return authInfo;
    }

    public void setAuthInfo(String authInfo) {
        this.authInfo = authInfo;
    }
    
    public String getAntiAddictionTime() {
        return antiAddictionTime;
    }

    public void setAntiAddictionTime(String antiAddictionTime) {
        this.antiAddictionTime = antiAddictionTime;
    }
    

    public int getCashierNeedAuthenticate() {
        return cashierNeedAuthenticate;
    }

    public void setCashierNeedAuthenticate(int cashierNeedAuthenticate) {
        this.cashierNeedAuthenticate = cashierNeedAuthenticate;
    }
    
    public void setCashierNeedAuthenticateForce(int cashierNeedAuthenticateForce) {
    }
    
}
