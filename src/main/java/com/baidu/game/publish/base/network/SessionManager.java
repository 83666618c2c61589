/*
 * Holds, for the whole process, the game's app id and key, the access token, the RSA public key
 * cache and the current encryption session, and passes account work to the LoginService handed to
 * init. init must run first: it supplies that LoginService and creates the key cache that the
 * account, logout and saveRsaKey methods use. TaskRunner calls isSessionEmpty to decide whether
 * a session must be negotiated, so the session sits behind the instance lock while the other
 * fields are plain.
 */
package com.baidu.game.publish.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.session.crypto.RsaKeyCache;
import com.baidu.game.publish.base.net.session.KeepAliveManager;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.RetryScheduler;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.PrefStore;
import com.baidu.game.publish.base.utils.TimeUtils;

import java.security.interfaces.RSAPublicKey;

public final class SessionManager {

    private String appKey;
    private long appId;
    private String accessToken;
    private String channelId;

    private RsaKeyCache rsaKeyProvider;
    private LoginService accountManager;
    private ChannelManager channelManager = new ChannelManager();
    private SessionInfo session;

    /**
     * The holder class loads on the first getInstance call, so the single instance is created
     * lazily, and class initialisation makes that creation happen once across threads.
     */
    private static class SingletonHolder {
        static SessionManager instance = new SessionManager();
    }

    public static SessionManager getInstance() {
        return SingletonHolder.instance;
    }

    private SessionManager() {
    }

    /**
     * The heartbeat stops first, then the session is set to null, so a later TaskRunner.start sees
     * isSessionEmpty true and negotiates again; the account is then cleared through
     * LoginService.clearAccount.
     */
    private void logout(Context context) {
        KeepAliveManager.stopHeartbeat(context);
        setSession(null);
        clearAccount(context);
    }

    private void clearAccount(Context context) {
        accountManager.clearAccount(context);
    }

    public void init(Context context, long gameId,
                     String gameKey,
                     LoginService accountManager) {
        this.appId = gameId;
        this.appKey = gameKey;

        // The ids are assigned before this check, so an empty key throws after appId and appKey
        // are overwritten but before the key cache, account and session are touched.
        if (TextUtils.isEmpty(gameKey)) {
            throw new IllegalArgumentException("BaiduPublishSDK: invalid AppKey");
        }
        rsaKeyProvider = new RsaKeyCache();

        this.accountManager = accountManager;
        accountManager.clearAccount(context);
        channelManager.init(context);
        setSession(null);
    }

    /**
     * A non-empty in-memory token wins; for null or empty it falls back to the channel id from the
     * persistent store, e.g. after setAccessToken("") the stored channel id is returned.
     */
    public String getAccessToken(Context context) {
        String value = accessToken;
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return channelManager.getChannelId(context);
    }

    Pair<Integer, String> getError(Context context, int serverCode) {
        return new ChannelErrorStore().getError(context, serverCode);
    }

    public void updateErrorDesc(Context context, String errorDescVersion) {
        new ChannelErrorStore().scheduleUpdate(context, errorDescVersion);
    }

    public void onPayConfigVersion(Context context, String version) {
    }

    public synchronized void onBasicConfigVersion(Context context, String version) {
    }

    public String getAppKey() {
        return appKey;
    }

    public long getAppId() {
        return appId;
    }

    public void setAccessToken(String token) {
        this.accessToken = token;
    }

    public void setRegion(int code) {

    }

    public synchronized SessionInfo getSession() {
        return session;
    }

    public synchronized void setSession(SessionInfo session) {
        this.session = session;
    }

    public synchronized boolean isSessionEmpty() {
        return session == null;
    }

    public void storeAutoLoginToken(Context context, AutoLoginToken token) {
        accountManager.saveAutoLoginToken(context, token, TimeUtils.currentTime());
    }

    public Passport loadAutoLoginResult(Context context, AutoLoginToken token) {
        return accountManager.findPassport(context, token);
    }

    public void performLogout(Context context) {
        logout(context);
    }

    public void restoreSession(Context context, SessionInfo session) {
        setSession(session);
    }

    void logoutWithCode(Context context, int code) {
        logout(context);
    }

    void clearAccountWithCode(Context context, int code) {
        clearAccount(context);
    }

    /**
     * The performance tag goes out only for the first non-null user while the persisted
     * LoginBefore flag is false, and the flag is set after sending. The user, even null, is always
     * passed on to switchLoginUser.
     */
    public void recordLogin(Context context, LoginUser user) {
        if (user != null && !PrefStore.getInstance(context).getBoolean("LoginBefore")) {
            PerformanceTag tag = PerformanceTag.create(74);
            RetryScheduler.send(context, tag);
            PrefStore.getInstance(context).putBoolean("LoginBefore", true);
        }
        accountManager.switchLoginUser(context, user);
    }

    public void saveLoginUser(Context context, LoginUser user) {
        accountManager.saveLoginUser(context, user);
    }

    /**
     * Creates the key cache on demand, so this works before init, whereas saveRsaKey needs the
     * cache already made by init or by this method.
     */
    public RSAPublicKey getRsaPublicKey(Context context) {
        if (rsaKeyProvider == null) {
            rsaKeyProvider = new RsaKeyCache();
        }
        return rsaKeyProvider.getPublicKey(context);
    }

    public void saveRsaKey(Context context, String rsaKey) {
        this.rsaKeyProvider.saveKeyString(context, rsaKey);
    }

    public void onLoginInvalid(Context context, String message) {
        Logger.logInfoTagged("GameService", "ProtocolContext LoginStateInvalid");
        if (this.accountManager != null) {
            this.accountManager.notifyLoginStateInvalid(context, message);
        }
    }

    /**
     * Returns only what setChannelId stored; it never reads the persistent channel store used by
     * getAccessToken.
     */
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * The channel id the request headers carry, from the channel store made in init.
     */
    public String getChannelId(Context context) {
        return channelManager.getChannelId(context);
    }

    // Set at SDK init (PlatformSdkHolder.initSdk): the host's package.
    private String packageName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    /** Given the account type at SDK init; no request reads it from here, so nothing is kept. */
    public void setAccountType(int accountType) {
    }
}
