/*
 * Public entry point of the SDK: a lazily created singleton whose methods forward to
 * PlatformSdkHolder's instance, adding only a per-operation throttle and a little argument
 * wrapping. Operations that start a flow or open UI record SystemClock.elapsedRealtime() in a
 * static field. They ignore a call that arrives less than 1000 ms after the last accepted one. A
 * throttled call only logs a warning: void methods return without invoking the callback, and
 * boolean ones return false. The other methods are forwarded unthrottled.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

import com.baidu.game.publish.base.account.BDGameUser;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.LoginInvalidListener;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.share.ShareFactory;
import com.baidu.game.publish.base.utils.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BDGameSdk {

    // Timestamps used to throttle repeated calls within one second
    private static long lastLoginTime = 0L;
    /**
     * Each throttled operation has its own timestamp field, except that login, loginLocal and
     * loginAuto all share lastLoginTime.
     */
    private static long lastChangeAccountTime = 0L;
    private static long lastChangePasswordTime = 0L;
    private static long lastPayTime = 0L;
    private static long lastBindPhoneTime = 0L;
    private static long lastChangeBindPhoneTime = 0L;
    private static long lastGooglePayCheckTime = 0L;
    private static long lastShareTime = 0L;
    private static long lastExitDialogTime = 0L;

    private BDGameSdk() {
    }

    /**
     * Static, unlike most methods here, and answered from SdkConstantSetting rather than the
     * platform holder.
     */
    public static boolean isZiAn() {
        return SdkConstantSetting.getInstance().isZiAn();
    }

    public void doAfterLogin(Activity activity, int resultCode) {
        PlatformSdkHolder.getInstance().doAfterLogin(activity, resultCode);
    }

    public String getSdkVersion() {
        return PlatformSdkHolder.getInstance().getSdkVersion();
    }

    /**
     * InstanceHolder is loaded on the first call, so the instance is created then, and JVM class
     * initialization does the locking.
     */
    public static BDGameSdk getInstance() {
		return InstanceHolder.instance;
	}

    public void init(Context context,BDPlatformSetting setting,ResultCallback<Void> callback){
        PlatformSdkHolder.getInstance().initSdk(context,setting,callback);
    }

    public void login(final Context context, final ResultCallback<Void> callback) {
        long currentLoginTime;
        currentLoginTime = SystemClock.elapsedRealtime();

        // elapsedRealtime is unaffected by wall-clock changes. Example: a call accepted at 10000
        // ms followed by one at 10600 gives 600 < 1000, so the second is dropped without moving
        // lastLoginTime. A call at 11000 then gives exactly 1000 and goes through.
        if (currentLoginTime - lastLoginTime < 1000l) {
            Logger.warn("login too often");
            return;
        }
        lastLoginTime = currentLoginTime;
        PlatformSdkHolder.getInstance().startLogin(context, callback);
    }

    public void loginLocal(final Context context, final ResultCallback<Void> callback) {
        long currentLoginTime;
        currentLoginTime = SystemClock.elapsedRealtime();

        // Shares lastLoginTime with login and loginAuto, so a login() accepted 500 ms earlier
        // makes this call return silently.
        if (currentLoginTime - lastLoginTime < 1000l) {
            Logger.warn("login too often");
            return;
        }
        lastLoginTime = currentLoginTime;
        PlatformSdkHolder.getInstance().startLoginLocal(context, callback);
    }

    public void loginAuto(final Context context, final ResultCallback<Void> callback) {
        long currentLoginTime;
        currentLoginTime = SystemClock.elapsedRealtime();

        if (currentLoginTime - lastLoginTime < 1000l) {
            Logger.warn("login too often");
            return;
        }
        lastLoginTime = currentLoginTime;
        PlatformSdkHolder.getInstance().loginAuto(context, callback);
    }

    public void trackEvent(Context context, String eventName, JSONObject eventValue) {
        // Sends {"event": eventName, "properties": eventValue}. putOpt leaves out a key whose
        // value is null, so a null eventValue sends an object holding only the event name.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("event", eventName);
            jsonObject.putOpt("properties", eventValue);
            PlatformSdkHolder.getInstance().sendJsonRequest(context, jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void changeAccount(final Activity activity,final ResultCallback<Void> callback){
        long currentChangeAccountTime;
        currentChangeAccountTime = SystemClock.elapsedRealtime();

        if(currentChangeAccountTime - lastChangeAccountTime < 1000l){
            Logger.warn("changeAccount too often");
            return;
        }
        lastChangeAccountTime = currentChangeAccountTime;
        PlatformSdkHolder.getInstance().startChangeAccount(activity,callback);
    }

    public void changePassword(final Activity activity,final ResultCallback<Void> callback){

        long currentChangePasswordTime;
        currentChangePasswordTime = SystemClock.elapsedRealtime();

        if(currentChangePasswordTime - lastChangePasswordTime < 1000l){
            Logger.warn("changePassword too often");
            return;
        }
        lastChangePasswordTime = currentChangePasswordTime;
        PlatformSdkHolder.getInstance().startChangePassword(activity,callback);
    }

    public boolean isLoggedIn(){
        return PlatformSdkHolder.getInstance().isLoggedIn();
    }

    /**
     * Answered by the holder's getCpUid.
     */
    public String getGameUserId(){
        return PlatformSdkHolder.getInstance().getCpUid();
    }

    public String getAccountId(Context context){
        return PlatformSdkHolder.getInstance().getAccountId(context);
    }

    public String getAccessToken(){
        return PlatformSdkHolder.getInstance().getAccessToken();
    }

    public boolean logout(Context context)
    {
        return PlatformSdkHolder.getInstance().logout(context);
    }

    public boolean pay(final Context context, final PayOrderInfo payOrderInfo, final String extInfo
            , final ResultCallback<PayOrderInfo> resultCallback){

        long currentPayTime;

        currentPayTime = SystemClock.elapsedRealtime();

        // A throttled call returns false here; otherwise the result is whatever payWithChecks
        // returns.
        if(currentPayTime - lastPayTime < 1000l){
            Logger.warn("pay too often");
            return false;
        }
        lastPayTime = currentPayTime;
        return PlatformSdkHolder.getInstance().payWithChecks(context, payOrderInfo, extInfo, resultCallback);
    }

    public String getChannelId(Context context){
        return PlatformSdkHolder.getInstance().getChannelId(context);
    }

    public BDPlatformUser getPlatformUser(Context context){
        return PlatformSdkHolder.getInstance().getPlatformUser(context);
    }

    public BDGameUser getGameUser(Context context){
        return PlatformSdkHolder.getInstance().getGameUser(context);
    }

    public boolean isPhoneBound(){
        return PlatformSdkHolder.getInstance().isPhoneBound();
    }

    public BaseBDGameSDK.BindCode getBindCode(){
        return PlatformSdkHolder.getInstance().getBindCode();
    }

    public boolean bindPhoneNum(final Activity activity,final ResultCallback<Void> resultCallback){

        long currentBindPhoneTime;
        currentBindPhoneTime = SystemClock.elapsedRealtime();

        // A throttled call returns false before startBindIfNoPhone is reached; that method decides
        // whether binding is needed at all.
        if(currentBindPhoneTime - lastBindPhoneTime < 1000l){
            Logger.warn("bindPhoneNum too often");
            return false;
        }
        lastBindPhoneTime = currentBindPhoneTime;
        return PlatformSdkHolder.getInstance().startBindIfNoPhone(activity, resultCallback);
    }

    public boolean changeBindPhoneNum(final Activity activity,final ResultCallback<Void> resultCallback){

        long currentChangeBindPhoneTime;
        currentChangeBindPhoneTime = SystemClock.elapsedRealtime();

        // Throttled separately from bindPhoneNum, so a bind and a change of binding may follow
        // each other within the same second.
        if(currentChangeBindPhoneTime - lastChangeBindPhoneTime < 1000l){
            Logger.warn("changeBindPhoneNum too often");
            return false;
        }
        lastChangeBindPhoneTime = currentChangeBindPhoneTime;
        return PlatformSdkHolder.getInstance().startUpdateBind(activity,resultCallback);
    }

    public void destroy(Context context){
        PlatformSdkHolder.getInstance().destroy(context);
    }

    public void clearLoginUser(Context context){
        PlatformSdkHolder.getInstance().clearLoginUser(context);
    }

    public void setInvalidListener(LoginInvalidListener listener){
        PlatformSdkHolder.getInstance().setInvalidListener(listener);
    }

    public void setAutoLoginEnabled(Context context, boolean enabled){
        PlatformSdkHolder.getInstance().setAutoLoginEnabled(context, enabled);
    }

    public void checkGooglePay(Activity activity,ResultCallback<PayOrderInfo> resultCallback){
        long currentGooglePayCheckTime;
        currentGooglePayCheckTime = SystemClock.elapsedRealtime();

        if(currentGooglePayCheckTime - lastGooglePayCheckTime < 1000l){
            Logger.warn("checkGooglePay too often");
            return ;
        }
        lastGooglePayCheckTime = currentGooglePayCheckTime;
        PlatformSdkHolder.getInstance().checkGooglePay(activity, resultCallback);
    }

    public void shareToPlatform(ShareFactory.SharePlatform sharePlatform, Activity activity,
                                Object object,ResultCallback<Void> resultCallback){
        long currentShareTime;
        currentShareTime = SystemClock.elapsedRealtime();

        if(currentShareTime - lastShareTime < 1000l){
            Logger.warn("shareToPlatform too often");
            return ;
        }
        lastShareTime = currentShareTime;
        PlatformSdkHolder.getInstance().shareToPlatform(sharePlatform, activity, object, resultCallback);
    }

    public void sendEvent(Context context, int eventCode){

        PlatformSdkHolder.getInstance().sendEvent(context, eventCode);
    }

    public boolean isPrivacyAgreed(Context context){
        return PlatformSdkHolder.getInstance().isPrivacyAgreed(context);
    }

    public void attachApplication(Application application){
        PlatformSdkHolder.getInstance().initApplication(application);
    }

    public void registerLoginCallback(final ResultCallback<Void> callback){
        // The caller's callback is wrapped in a new anonymous ResultCallback that forwards code,
        // message and entity unchanged.
        PlatformSdkHolder.getInstance().registerLoginCallback(new ResultCallback<Void>() {
            @Override
            public void onCallback(int code, String msg, Void entity) {
                callback.onCallback(code,msg,entity);
            }
        });
    }

    public void showExitDialog(final Activity activity,BDExitListener exitListener){
        long currentExitDialogTime;
        currentExitDialogTime = SystemClock.elapsedRealtime();

        // Same one-second rule as the other flows, with its own timestamp; a dropped call never
        // reaches exitListener.
        if(currentExitDialogTime - lastExitDialogTime < 1000l){
            Logger.warn("showExitDialog too often");
            return ;
        }
        lastExitDialogTime = currentExitDialogTime;
        PlatformSdkHolder.getInstance().showExitDialog(activity,exitListener);
    }

    public String getDeviceId(Context context){
        // Answered by the holder's getCuid.
        return PlatformSdkHolder.getInstance().getCuid(context);
    }

    public String getSupportSchemeData(Context context)
    {
        return PlatformSdkHolder.getInstance().getSupportSchemeData(context);
    }

    public void logEvent(Context context, String eventName, Map<String,Object> properties){
        PlatformSdkHolder.getInstance().logEvent(context, eventName, properties);
    }

    public void logEventValue(Context context, String eventName, String eventValue){
        PlatformSdkHolder.getInstance().logEventValue(context, eventName, eventValue);
    }

    public void logEventInt(Context context, String eventName, int eventValue){
        PlatformSdkHolder.getInstance().logEventInt(context, eventName, eventValue);
    }



    /**
     * Holder-class idiom: BDGameSdk's constructor runs only when getInstance first touches this
     * class.
     */
    private static class InstanceHolder {
        final static BDGameSdk instance = new BDGameSdk();
    }

}
