/*
 * Holds the SDK's configuration flags, string switches and third-party keys in one process-wide
 * instance reached through getInstance and created when SettingsHolder is first loaded. Plain
 * getters and setters expose each value. loadConstantSetting restores a saved copy: it reads the
 * string stored under "ConstantSetting" in PrefStore and runs its bytes through
 * ConfigCodec.decode. It then Java-deserializes the result into a separate SdkConstantSetting and
 * copies a chosen subset of its fields into the singleton through the setters.
 */
package com.baidu.game.publish.base;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.net.session.crypto.ConfigCodec;
import com.baidu.game.publish.base.utils.PrefStore;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class SdkConstantSetting implements Serializable {

    /**
     * No field is transient, so every field below is part of the serialized form that
     * loadConstantSetting reads back.
     */
    private boolean supportPerformanceLog = false;
    private boolean grayMode = false;
    private boolean isShowSplash = true;
    private String googleClientId;
    private String lineChannelId;

    private String appsFlyerDevKey;

    private String qqAppId = "";
    private String qqAppSecret = "";
    private String weChatAppId = "";
    private String weChatAppSecret = "";
    private String twitterAppKey = "";
    private String twitterAppSecret = "";

    /**
     * Has a getter and setter, but loadConstantSetting does not restore it, so it keeps the value
     * set in this process.
     */
    private boolean loginRelayOnOPSDK = false;

    private boolean needGuideUserToBaidu = true;

    private boolean realNameAuthOpen = false;               // 登录时实名认证验证是否打开
    private boolean realNameAuthForce = false;              // 登录时实名认证验证是否强制
    /**
     * Unlike the two realNameAuth flags above, this one starts true; none of the three is restored
     * by loadConstantSetting.
     */
    private boolean realNameAuthCheckWayLogin = true;

    /**
     * The switches from here down are kept as strings whose defaults are "0" or "1", not as
     * booleans, and each is restored by loadConstantSetting.
     */
    private String show_login_default = "0";                // 是否将注册切换成登录界面
    private String support_guest = "1";                    // 是否支持游客登录
    private String login_list = "0";                        // 登录方式列表
    private String regist_default = "1";                    // 默认跳转到注册界面
    private String upgrade_default = "0";                   // 是否支持自动升级
    private String dont_need_notify_cp = "0";                   // 是否支持不向cp回传订单号

    /**
     * getAllowGuestPay answers "1" when this is null or empty, matching this default.
     */
    private String allow_guest_pay = "1";


    /**
     * Read by BDGameSdk.isZiAn. loadConstantSetting does not restore it, so only setZiAn changes
     * it in the singleton.
     */
    private boolean isZiAn = false;

    // 登录控制
    private boolean isLoginSupportGuest = true;                 // 游客登录接口是否暴露
    private boolean isLoginSupportPhone = true;                 // 手机登录接口是否暴露
    private boolean isLoginSupportThirdParty = true;            // 第三方（微信、QQ）登录接口是否暴露

    private boolean isBindSupportPhone = true;                  // 手机绑定接口是否暴露
    private boolean isBindSupportThirdParty = true;             // 第三方（微信、QQ）绑定接口是否暴露

    /**
     * Deserialization bypasses this constructor and yields a separate object, which is why
     * loadConstantSetting copies values out of it instead of replacing the singleton.
     */
    private SdkConstantSetting() {}

    public static SdkConstantSetting getInstance() {
        return SettingsHolder.instance;
    }

    public boolean isSupportPerformanceLog() {
        return supportPerformanceLog;
    }

    public void setSupportPerformanceLog(boolean supportPerformanceLog) {
        this.supportPerformanceLog = supportPerformanceLog;
    }

    public boolean isLoginRelayOnOPSDK() {
        return loginRelayOnOPSDK;
    }

    public void setLoginRelayOnOPSDK(boolean loginRelayOnOPSDK) {
        this.loginRelayOnOPSDK = loginRelayOnOPSDK;
    }

    public void setNeedGuideUserToBaidu(boolean needGuideUserToBaidu){
        this.needGuideUserToBaidu = needGuideUserToBaidu;
    }

    public boolean isRealNameAuthOpen() {
        return realNameAuthOpen;
    }

    public void setRealNameAuthOpen(boolean realNameAuthOpen) {
        this.realNameAuthOpen = realNameAuthOpen;
    }

    public boolean isRealNameAuthForce() {
        return realNameAuthForce;
    }

    public void setRealNameAuthForce(boolean realNameAuthForce) {
        this.realNameAuthForce = realNameAuthForce;
    }

    public boolean isRealNameAuthCheckWayLogin() {
        return realNameAuthCheckWayLogin;
    }

    public void setRealNameAuthCheckWayLogin(boolean realNameAuthCheckWayLogin) {
        this.realNameAuthCheckWayLogin = realNameAuthCheckWayLogin;
    }

    //是否将注册切换成登录界面
    public void setShowLoginDefault(String show_login){
        this.show_login_default = show_login;
    }

    //是否支持游客登录
    public String getSupportGuest(){
        return this.support_guest;
    }

    public void setSupportGuest(String support_guest){
        this.support_guest = support_guest;
    }

    //登录方式列表
    public String getLoginList(){
        return this.login_list;
    }

    public void setLoginList(String login_list){
        if(!TextUtils.isEmpty(login_list)){
            String[] typeList = login_list.split(",");
        }
        // Stored as given, null or empty included; the split result above is not kept.
        this.login_list = login_list;
    }

    //默认跳转到注册界面
    public void setRegistDefault(String regist_default){
        this.regist_default = regist_default;
    }

    //是否支持自动更新
    public void setUpgradeDefault(String upgrade_default){
        this.upgrade_default = upgrade_default;
    }

    public String getAllowGuestPay() {
        // Null and empty both fall back to "1", so a restored empty value still reads as allowed.
        if (!TextUtils.isEmpty(allow_guest_pay)) {
            return this.allow_guest_pay;
        }
        return "1";
    }

    public void setAllowGuestPay(String allow_guest_pay) {
        this.allow_guest_pay = allow_guest_pay;
    }

    //是否支持不向cp回传订单号
    public void setDontNeedNotifyCp(String dont_need_notify_cp){
        this.dont_need_notify_cp = dont_need_notify_cp;
    }

    public boolean isGrayMode() {
        return grayMode;
    }

    public void setGrayMode(boolean grayMode) {
        this.grayMode =  grayMode;
    }

    public boolean isZiAn() {
        return isZiAn;
    }

    public void setZiAn(boolean ziAn) {
        isZiAn = ziAn;
    }

    public String getGoogleClientId() {
        return googleClientId;
    }

    public void setGoogleClientId(String googleClientId) {
        this.googleClientId = googleClientId;
    }

    public String getLineChannelId() {
        return lineChannelId;
    }

    public void setLineChannelId(String channelId) {
        this.lineChannelId = channelId;
    }

    public String getAppsFlyerDevKey() {
        return appsFlyerDevKey;
    }

    public void setAppsFlyerDevKey(String devKey) {
        this.appsFlyerDevKey = devKey;
    }

    public void setQqAppId(String appId){
        qqAppId = appId;
    }

    public void setQqAppSecret(String appSecret){
        qqAppSecret = appSecret;
    }

    public void setWeChatAppId(String appId){
        weChatAppId = appId;
    }

    public void setWeChatAppSecret(String appSecret){
        weChatAppSecret = appSecret;
    }

    public boolean isShowSplash() {
        return isShowSplash;
    }

    public boolean isLoginSupportGuest() {
        return isLoginSupportGuest;
    }

    public void setLoginSupportGuest(boolean loginSupportGuest) {
        isLoginSupportGuest = loginSupportGuest;
    }

    public boolean isLoginSupportPhone() {
        return isLoginSupportPhone;
    }

    public void setLoginSupportPhone(boolean loginSupportPhone) {
        isLoginSupportPhone = loginSupportPhone;
    }

    public boolean isLoginSupportThirdParty(){
        return isLoginSupportThirdParty;
    }

    public void setLoginSupportThirdParty(boolean loginSupportThirdParty) {
        isLoginSupportThirdParty = loginSupportThirdParty;
    }

    public boolean isBindSupportPhone() {
        return isBindSupportPhone;
    }

    public void setBindSupportPhone(boolean bindSupportPhone) {
        isBindSupportPhone = bindSupportPhone;
    }

    public boolean isBindSupportThirdParty() {
        return isBindSupportThirdParty;
    }

    public void setBindSupportThirdParty(boolean bindSupportThirdParty) {
        isBindSupportThirdParty = bindSupportThirdParty;
    }


    public void setTwitterAppKey(String twitterAppKey){
        this.twitterAppKey = twitterAppKey;
    }

    public void setTwitterAppSecret(String twitterAppSecret){
        this.twitterAppSecret = twitterAppSecret;
    }

    public String getTwitterAppKey() {
        return twitterAppKey;
    }

    public String getTwitterAppSecret() {
        return twitterAppSecret;
    }


    /**
     * Returns true only when a stored copy was read and applied. If getString returns null,
     * getBytes throws; that, a decode or stream failure, or a failed cast are all caught and
     * printed. In each case false is returned and the singleton is left untouched, because copying
     * starts only after reading succeeds.
     */
    public boolean loadConstantSetting(Context context) {

        SdkConstantSetting setting = null;
        try {
            PrefStore store = PrefStore.getInstance(context);
            String settingString = store.getString("ConstantSetting");
            // getBytes uses the platform default charset before the bytes go through
            // ConfigCodec.decode.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(ConfigCodec.decode(settingString.getBytes()));
            ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);

            setting = (SdkConstantSetting) objectInputStream.readObject();
            inputStream.close();
            objectInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if( setting == null ) {
            return false;
        }

        // Only the fields set below are copied. supportPerformanceLog, isShowSplash,
        // loginRelayOnOPSDK, needGuideUserToBaidu, the three realNameAuth flags and isZiAn keep
        // whatever the singleton already holds.
        SettingsHolder.instance.setAppsFlyerDevKey(setting.appsFlyerDevKey);
        SettingsHolder.instance.setGoogleClientId(setting.googleClientId);
        SettingsHolder.instance.setGrayMode(setting.grayMode);
        SettingsHolder.instance.setLineChannelId(setting.lineChannelId);
        // Goes through setLoginList, which stores the value unchanged.
        SettingsHolder.instance.setLoginList(setting.login_list);
        SettingsHolder.instance.setQqAppId(setting.qqAppId);
        SettingsHolder.instance.setQqAppSecret(setting.qqAppSecret);
        SettingsHolder.instance.setWeChatAppId(setting.weChatAppId);
        SettingsHolder.instance.setWeChatAppSecret(setting.weChatAppSecret);
        SettingsHolder.instance.setShowLoginDefault(setting.show_login_default);
        SettingsHolder.instance.setSupportGuest(setting.support_guest);
        SettingsHolder.instance.setRegistDefault(setting.regist_default);
        SettingsHolder.instance.setUpgradeDefault(setting.upgrade_default);
        SettingsHolder.instance.setAllowGuestPay(setting.allow_guest_pay);
        SettingsHolder.instance.setDontNeedNotifyCp(setting.dont_need_notify_cp);

        // The five login and bind exposure flags are restored as stored, so a saved false turns
        // the matching entry point off in this process.
        SettingsHolder.instance.setLoginSupportGuest(setting.isLoginSupportGuest);
        SettingsHolder.instance.setLoginSupportPhone(setting.isLoginSupportPhone);
        SettingsHolder.instance.setLoginSupportThirdParty(setting.isLoginSupportThirdParty);
        SettingsHolder.instance.setBindSupportPhone(setting.isBindSupportPhone);
        SettingsHolder.instance.setBindSupportThirdParty(setting.isBindSupportThirdParty);

        SettingsHolder.instance.setTwitterAppKey(setting.twitterAppKey);
        SettingsHolder.instance.setTwitterAppSecret(setting.twitterAppSecret);
        return true;
    }

    /**
     * Holder-class idiom: the singleton is built on the first getInstance call, with class
     * initialization doing the locking.
     */
    private static class SettingsHolder {

        final static SdkConstantSetting instance = new SdkConstantSetting();
    }

}
