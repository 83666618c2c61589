/*
 * The logged-in account: the ids and tokens the server returns at login (cpUid, AccountID,
 * AccessToken, Ueda, the auto-login token), its names, and its state (guest, bound phone, real-name
 * and anti-addiction data). save writes it as encrypted JSON (AesStringCipher) to the PrefStore
 * key "nativeAutoLogin" and load reads it back, so AccountLogin.clearAutoLogin, which removes that
 * key, forgets it. It is Parcelable so the bind screens can receive it under "bundle_key_user".
 * The login type ("tel", "google", "facebook", "line", "twitter") tells a third-party account from
 * a phone or guest one.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.game.publish.base.net.session.crypto.AesStringCipher;
import com.baidu.game.publish.base.utils.PrefStore;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUser implements Parcelable {
    private static final String PREF_KEY = "nativeAutoLogin";

    private String cpUid;
    private String accountId;
    private String accountName;
    private String displayName;
    private String localAccountName;
    private String loginType;
    private String accessToken;
    private String ueda;
    private String baiduAccessToken;
    private String baiduOauthUid;
    private String baiduBduss;
    private AutoLoginToken autoLoginToken;
    private boolean guest;
    private boolean hasPhoneNum;
    private boolean bind91Email;
    private boolean register;
    private int realNameAuthType;
    private long antiAddictionTime;
    private long onlineTime;

    public LoginUser() {
    }

    protected LoginUser(Parcel in) {
        cpUid = in.readString();
        accountId = in.readString();
        accountName = in.readString();
        displayName = in.readString();
        localAccountName = in.readString();
        loginType = in.readString();
        accessToken = in.readString();
        ueda = in.readString();
        baiduAccessToken = in.readString();
        baiduOauthUid = in.readString();
        baiduBduss = in.readString();
        autoLoginToken = in.readParcelable(AutoLoginToken.class.getClassLoader());
        guest = in.readInt() != 0;
        hasPhoneNum = in.readInt() != 0;
        bind91Email = in.readInt() != 0;
        register = in.readInt() != 0;
        realNameAuthType = in.readInt();
        antiAddictionTime = in.readLong();
        onlineTime = in.readLong();
    }

    public static final Creator<LoginUser> CREATOR = new Creator<LoginUser>() {
        @Override
        public LoginUser createFromParcel(Parcel in) {
            return new LoginUser(in);
        }

        @Override
        public LoginUser[] newArray(int size) {
            return new LoginUser[size];
        }
    };

    /**
     * Reads the saved user, or returns null when none is saved or it cannot be read.
     */
    public static LoginUser load(Context context) {
        String saved = PrefStore.getInstance(context).getString(PREF_KEY);
        if (!TextUtils.isEmpty(saved)) {
            saved = AesStringCipher.decryptString(saved);
        }
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(saved);
            LoginUser user = new LoginUser();
            user.cpUid = obj.optString("cpUid", null);
            user.accountId = obj.optString("accountId", null);
            user.accountName = obj.optString("accountName", null);
            user.displayName = obj.optString("displayName", null);
            user.localAccountName = obj.optString("localAccountName", null);
            user.loginType = obj.optString("loginType", null);
            user.accessToken = obj.optString("accessToken", null);
            user.ueda = obj.optString("ueda", null);
            user.baiduAccessToken = obj.optString("baiduAccessToken", null);
            user.baiduOauthUid = obj.optString("baiduOauthUid", null);
            user.baiduBduss = obj.optString("baiduBduss", null);
            user.guest = obj.optBoolean("guest");
            user.hasPhoneNum = obj.optBoolean("hasPhoneNum");
            user.bind91Email = obj.optBoolean("bind91Email");
            user.register = obj.optBoolean("register");
            user.realNameAuthType = obj.optInt("realNameAuthType");
            user.antiAddictionTime = obj.optLong("antiAddictionTime");
            user.onlineTime = obj.optLong("onlineTime");
            JSONObject tokenObj = obj.optJSONObject("token");
            if (tokenObj != null) {
                AutoLoginToken token = new AutoLoginToken();
                token.setType(tokenObj.optInt("type"));
                token.setUid(tokenObj.optString("uid", null));
                token.setSign(tokenObj.optString("sign", null));
                token.setExtra(tokenObj.optString("extra", null));
                user.autoLoginToken = token;
            }
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean save(Context context) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("cpUid", cpUid);
            obj.put("accountId", accountId);
            obj.put("accountName", accountName);
            obj.put("displayName", displayName);
            obj.put("localAccountName", localAccountName);
            obj.put("loginType", loginType);
            obj.put("accessToken", accessToken);
            obj.put("ueda", ueda);
            obj.put("baiduAccessToken", baiduAccessToken);
            obj.put("baiduOauthUid", baiduOauthUid);
            obj.put("baiduBduss", baiduBduss);
            obj.put("guest", guest);
            obj.put("hasPhoneNum", hasPhoneNum);
            obj.put("bind91Email", bind91Email);
            obj.put("register", register);
            obj.put("realNameAuthType", realNameAuthType);
            obj.put("antiAddictionTime", antiAddictionTime);
            obj.put("onlineTime", onlineTime);
            if (autoLoginToken != null) {
                JSONObject tokenObj = new JSONObject();
                tokenObj.put("type", autoLoginToken.getType());
                tokenObj.put("uid", autoLoginToken.getUid());
                tokenObj.put("sign", autoLoginToken.getSign());
                tokenObj.put("extra", autoLoginToken.getExtra());
                obj.put("token", tokenObj);
            }
            return PrefStore.getInstance(context).putString(PREF_KEY, AesStringCipher.encryptString(obj.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public BDGameUser toBDGameUser() {
        BDGameUser user = new BDGameUser();
        user.setGuest(guest);
        return user;
    }

    public BDPlatformUser toBDPlatformUser(Context context) {
        BDPlatformUser user = new BDPlatformUser();
        user.setName(displayName);
        user.setGuest(guest);
        return user;
    }

    public boolean isGoogle() {
        return "google".equals(loginType);
    }

    public boolean isFacebook() {
        return "facebook".equals(loginType);
    }

    public boolean isLine() {
        return "line".equals(loginType);
    }

    public boolean isTwitter() {
        return "twitter".equals(loginType);
    }

    public boolean isThirdParty() {
        return isGoogle() || isFacebook() || isLine() || isTwitter();
    }

    public String getCpUid() {
        return cpUid;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLocalAccountName() {
        return localAccountName;
    }

    public void setLocalAccountName(String localAccountName) {
        this.localAccountName = localAccountName;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUeda() {
        return ueda;
    }

    public void setUeda(String ueda) {
        this.ueda = ueda;
    }

    public void setBaiduAccessToken(String baiduAccessToken) {
        this.baiduAccessToken = baiduAccessToken;
    }

    public void setBaiduOauthUid(String baiduOauthUid) {
        this.baiduOauthUid = baiduOauthUid;
    }

    public void setBaiduBduss(String baiduBduss) {
        this.baiduBduss = baiduBduss;
    }

    public AutoLoginToken getAutoLoginToken() {
        return autoLoginToken;
    }

    public void setAutoLoginToken(AutoLoginToken autoLoginToken) {
        this.autoLoginToken = autoLoginToken;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isNotGuest() {
        return !guest;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isHasPhoneNum() {
        return hasPhoneNum;
    }

    public void setHasPhoneNum(boolean hasPhoneNum) {
        this.hasPhoneNum = hasPhoneNum;
    }

    public void setBind91Email(boolean bind91Email) {
        this.bind91Email = bind91Email;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    public void setRealNameAuthType(int realNameAuthType) {
        this.realNameAuthType = realNameAuthType;
    }

    public void setAntiAddictionTime(long antiAddictionTime) {
        this.antiAddictionTime = antiAddictionTime;
    }

    public void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cpUid);
        dest.writeString(accountId);
        dest.writeString(accountName);
        dest.writeString(displayName);
        dest.writeString(localAccountName);
        dest.writeString(loginType);
        dest.writeString(accessToken);
        dest.writeString(ueda);
        dest.writeString(baiduAccessToken);
        dest.writeString(baiduOauthUid);
        dest.writeString(baiduBduss);
        dest.writeParcelable(autoLoginToken, flags);
        dest.writeInt(guest ? 1 : 0);
        dest.writeInt(hasPhoneNum ? 1 : 0);
        dest.writeInt(bind91Email ? 1 : 0);
        dest.writeInt(register ? 1 : 0);
        dest.writeInt(realNameAuthType);
        dest.writeLong(antiAddictionTime);
        dest.writeLong(onlineTime);
    }
}
