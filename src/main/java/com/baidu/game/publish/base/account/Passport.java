/*
 * Describes one stored sign-in: account names, the auto-login token, the time it was signed, a
 * guest flag and an optional session key. Instances are built from a LoginUser at save time or
 * from a JSON object read back from the store's file. toJson writes the keys that fromJson reads,
 * except for the session key's timestamp, which is not written and comes back as the sign time.
 * The store ranks and deduplicates entries with hasToken and matchesToken.
 */
package com.baidu.game.publish.base.account;

import android.text.TextUtils;

import org.json.JSONObject;

public class Passport {
    private AutoLoginToken token;
    /**
     * Long.MIN_VALUE marks that no session key time exists; fromJson keeps this value when the bs
     * key is empty.
     */
    private long sessionKeyTime = Long.MIN_VALUE;
    private String sessionKey;
    private long signMillis;
    private boolean guest;
    private String account;
    private String loginName;

    public static Passport fromLoginUser(LoginUser user, long signMillis) {
        Passport passport = new Passport();
        passport.setAccount(user.getAccountName());
        passport.setSignMillis(signMillis);
        passport.setToken(user.getAutoLoginToken());
        passport.setGuest(user.isGuest());
        passport.setLoginName(user.getLocalAccountName());
        return passport;
    }

    /**
     * Missing keys fall back to defaults: an empty name, sign time 0, not a guest, a null login
     * name, an empty sign and uid, and type 0.
     */
    public static Passport fromJson(JSONObject obj) {
        Passport passport = new Passport();
        passport.setAccount(obj.optString("name", ""));
        passport.setSignMillis(obj.optLong("sign_millis"));
        passport.setGuest(obj.optBoolean("g", false));
        passport.setLoginName(obj.optString("lname", null));
        String sessionKey = obj.optString("bs", "");
        if (TextUtils.isEmpty(sessionKey)) {
            passport.setSession(sessionKey, Long.MIN_VALUE);
        } else {
            // A stored session key takes the sign time as its timestamp, since toJson does not
            // keep a separate one.
            passport.setSession(sessionKey, passport.getSignMillis());
        }

        AutoLoginToken token = new AutoLoginToken();
        token.setSign(obj.optString("sign"));
        token.setUid(obj.optString("uid"));
        token.setExtra(obj.optString("login_type"));
        token.setType(obj.optInt("type"));

        passport.setToken(token);
        return passport;
    }

    /**
     * A null token makes the token reads throw, and the catch then returns null; writePassports
     * leaves such entries out. t_p is always written as false.
     */
    public static JSONObject toJson(Passport passport) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", TextUtils.isEmpty(passport.account) ? "" : passport.account);
            obj.put("sign_millis", passport.signMillis);
            obj.put("uid", passport.token.getUid());
            obj.put("sign", TextUtils.isEmpty(passport.token.getSign()) ? "" : passport.token.getSign());
            obj.put("t_p", false);//是否第三方登录
            obj.put("g", passport.guest);
            obj.put("lname", TextUtils.isEmpty(passport.loginName) ? "" : passport.loginName);
            obj.put("login_type", (TextUtils.isEmpty(passport.getToken().getExtra()))?"" : passport.getToken().getExtra());
            obj.put("bs", TextUtils.isEmpty(passport.sessionKey) ? "" : passport.sessionKey);
            obj.put("type", passport.getToken().getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    public AutoLoginToken getToken() {
        return token;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSession(String sessionKey, long time) {
        this.sessionKey = sessionKey;
        this.sessionKeyTime = time;
    }

    public long getSessionKeyTime() {
        return sessionKeyTime;
    }

    /**
     * Only a token with a non-empty sign counts, and the store empties the sign to retire an entry
     * from auto-login.
     */
    public boolean hasToken() {
        if (token == null) {
            return false;
        }

        return !TextUtils.isEmpty(token.getSign());
    }

    public void setToken(AutoLoginToken token) {
        this.token = token;
    }

    /**
     * Delegates to the token's isSameToken, so this passport's token must not be null.
     */
    public boolean matchesToken(Passport passport) {
        return this.token.isSameToken(passport.getToken());
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public long getSignMillis() {
        return signMillis;
    }

    public void setSignMillis(long signMillis) {
        this.signMillis = signMillis;
    }

    public boolean isGuest() {
        return guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    @Override
    public String toString() {
        // Needs a non-null token, because the token's own toString is called.
        return "Passport {account:" + account + ", " + token.toString() + ", at:" + signMillis + "}";
    }
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
