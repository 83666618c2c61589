package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.common.util.CommonParam;
import com.baidu.game.publish.base.account.AccountLogin;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.account.BDGameUser;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.LoginInvalidListener;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.network.ChannelManager;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.net.session.KeepAliveManager;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.push.BDPushHelper;
import com.baidu.game.publish.base.share.ShareActivity;
import com.baidu.game.publish.base.share.ShareFactory;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.RetryScheduler;
import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.baidu.game.publish.base.utils.ConfigReader;
import com.baidu.game.publish.base.widget.AuthenticateActivity;
import com.baidu.game.publish.base.widget.BindPhoneActivity;
import com.baidu.game.publish.base.widget.CashierDeskActivity;
import com.baidu.game.publish.base.widget.ChangeBindPhoneActivity;
import com.baidu.game.publish.base.widget.ChangePasswordActivity;
import com.baidu.game.publish.base.widget.LoginActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformSdkHolder {

    private static PublishFunc publishFunc;
    private static class InstanceHolder {
        static final PlatformSdkHolder INSTANCE = new PlatformSdkHolder();
    }

    private Context context;
    public static Context sharedContext;

    private PublishFunc getPublishFunc() {
        if (publishFunc != null) {
            return publishFunc;
        }
        try {
            Class<?> publish = Class.forName("com.baidu.game.publish.PlatformSdkImpl");
            publishFunc = (PublishFunc) publish.newInstance();
        } catch (Exception e) {
            Logger.error("initPublishFunc failed" + e.toString());
            e.printStackTrace();
        }
        if (publishFunc == null) {
            publishFunc = new DefaultPublish();
        }
        return publishFunc;
    }

    private static void checkPermission(Context paramContext, String permission) {
        int ret = paramContext.checkCallingOrSelfPermission(permission);
        if (ret != PackageManager.PERMISSION_GRANTED) {
            Logger.info("Permission: " + permission + " DENIED");
        }
    }

    private static void checkPermissions(Context paramContext) {
            checkPermission(paramContext, android.Manifest.permission.ACCESS_WIFI_STATE);
            checkPermission(paramContext, android.Manifest.permission.ACCESS_NETWORK_STATE);
            checkPermission(paramContext, android.Manifest.permission.INTERNET);
            checkPermission(paramContext, android.Manifest.permission.CHANGE_NETWORK_STATE);
            checkPermission(paramContext, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            checkPermission(paramContext, android.Manifest.permission.SYSTEM_ALERT_WINDOW);
    }


    protected static PlatformSdkHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    protected String getSdkVersion() {
        return Constant.sdkVersionName;
    }

    protected void initSdk(Context context, BDPlatformSetting initSetting, final ResultCallback<Void> callback) {
        Logger.error("GameService", "Uidprefertype = " + initSetting.getAppVersion());
        this.context = context;
        checkPermissions(context);
        SessionManager.getInstance().init(context, initSetting.getAppID(), initSetting.getAppKey(), LoginService.getInstance());
        SessionManager.getInstance().setChannelId(initSetting.getAppName());
        SessionManager.getInstance().setPackageName(context.getPackageName());
        SessionManager.getInstance().setAppVersion(initSetting.getAppVersion());
        Constant.sDomain = initSetting.getDomain();
        Constant.sdkMode = initSetting.getMode();
        Logger.info("The status is: " + (Constant.sDomain == BDPlatformSetting.ServerDomain.DOMAIN_DEBUG ? "debug" : "online"));



        Constant.orientation = initSetting.getChannel();
        Constant.updateDefaultURL();
        Constant.Seda = null;

        loadLoginConfig(context);
        LoginActivity.resetLaunchState();

        //创建RetryScheduler，初始化重试参数
        RetryScheduler.init(context);

        Logger.info("Version: " + getSdkVersion());
        sharedContext = context;

        StringBuffer ID = new StringBuffer();
        ID.append(Constant.sdkVersionName);

        MtjAnalytics.getInstance(context).init(generateDeviceId(context), Constant.MTA_APPKEY, ID.toString());
        MtjAnalytics.getInstance(context).trackEvent("bdp_game_start");
        BDPushHelper.getInstance().initPush(context);

        Handler mainHandler = new Handler(Looper.getMainLooper());

        getPublishFunc().initAfterBase(context, new ResultCallback<Void>() {
            @Override
            public void onCallback(int i, String s, Void aVoid) {
                Logger.warn("Publish init Func Result: " + i + " " + s);
                callback.onCallback(i, s, aVoid);
            }
        });
    }

    public void dispatchAction(Activity activity, int action){
        getPublishFunc().doAfterLogin(activity, action);
    }

    protected void sendJsonRequest(Context paramContext, JSONObject paramJSONObject) {
        RetryScheduler.send(paramContext,
            PerformanceTag.create(72).setExtendJson(paramJSONObject));
    }

    protected void startLogin(Context paramContext, ResultCallback<Void> paramResultCallback) {
        Intent intent = new Intent(paramContext, AssistActivity.class);
        intent.putExtra("intent_key_action", 0);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback, ConcertActivity.class));
        paramContext.startActivity(intent);
    }

    protected void openAccountCenter(Context paramContext, ResultCallback<Void> paramResultCallback) {
        Intent intent = new Intent(paramContext, AssistActivity.class);
        intent.putExtra("intent_key_action", 4);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback, ConcertActivity.class));
        paramContext.startActivity(intent);
    }

    protected void loginAsGuest(final Context context, final ResultCallback<Void> paramResultCallback) {
        MtjAnalytics.getInstance(context).trackEvent("start_login_guest");
        final LoginCallback callback = LoginCallback.wrap(paramResultCallback);
        if (BDGameSDKSetting.SDKMode.WEAK_LINE == Constant.sdkMode) {
            boolean logined = AccountLogin.autoLogin(context, callback);
            if (!logined) {
                AccountLogin.guestLogin(context);
                Handler handler = new Handler(Looper.getMainLooper());
                // 此处为了等登录到登陆界面之后，调用底部回掉
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCallback(0,
                                context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")),
                                null);
                    }
                }, 600);
            }
            return;
        }
        //账号注册（游客登录）
        AccountTasks.silentLogin(context, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String errMsg, Object object) {
                if (resultCode == 0) {
                    MtjAnalytics.getInstance(context).trackEvent("guest_set");
                    MtjAnalytics.getInstance(context).trackEvent("login_success");
                    callback.onCallback(0,
                            context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")),
                            null);
                } else {
                    ToastUtil.show(context, errMsg);
                    callback.onCallback(-1001,
                            context.getString(ResourceUtils.getStringId(context, "bdp_passport_login_failed")) +
                                    ": " + resultCode + errMsg,
                            null);
                }
            }
        });
    }

    protected void loginPrivate(Context context, ResultCallback<Void> paramResultCallback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", true);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback, LoginActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity loginPrivate");
        context.startActivity(intent);
    }

    protected void loginLocal(Context paramContext, final ResultCallback<Void> paramResultCallback) {
        Intent intent = new Intent(paramContext, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", true);
        intent.putExtra("bundle_key_login_local", true);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback, LoginActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity loginLocal");
        paramContext.startActivity(intent);
    }

    protected void authenticatePrivate(Context paramContext, boolean fromLogin, ResultCallback<Void> paramResultCallback) {
        Intent intent = new Intent(paramContext, AssistActivity.class);
        intent.putExtra("intent_key_is_check_way_login", fromLogin);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback, AuthenticateActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity authenticatePrivate");
        paramContext.startActivity(intent);
    }

    protected void authenticatePay(Context paramContext, int payPrice, ResultCallback<Void> paramResultCallback) {
        Intent intent = new Intent(paramContext, AssistActivity.class);
        intent.putExtra("intent_key_is_check_way_login", false);
        intent.putExtra("intent_key_money", payPrice);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback, AuthenticateActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity authenticatePrivate");
        paramContext.startActivity(intent);
    }

    protected void openUserCenter(Activity paramActivity, ResultCallback<Void> paramResultCallback) {
        Intent intent = new Intent(paramActivity, AssistActivity.class);
        intent.putExtra("intent_key_action", 1);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback, ConcertActivity.class));
        paramActivity.startActivity(intent);
    }

    protected void changeAccountPrivate(Activity paramActivity, ResultCallback<Void> paramResultCallback2) {
        Intent intent = new Intent(paramActivity, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", false);
        intent.putExtra("bundle_key_changeaccount_flag", true);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback2, LoginActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity changeAccountPrivate[2]");
        paramActivity.startActivity(intent);
    }

    protected void openCustomerService(Activity paramActivity, ResultCallback<Void> paramResultCallback2) {
        Intent intent = new Intent(paramActivity, AssistActivity.class);
        intent.putExtra("intent_key_action", 10);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback2, ConcertActivity.class));
        paramActivity.startActivity(intent);
    }

    protected void changePasswordPrivate(Activity paramActivity, ResultCallback<Void> paramResultCallback2) {
        Intent intent = new Intent(paramActivity, AssistActivity.class);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback2, ChangePasswordActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity changePasswordPrivate");
        paramActivity.startActivity(intent);
    }

    protected boolean isLoggedIn() {
        return LoginService.getInstance().isLoggedIn();
    }

    protected String getUserId(Context paramContext) {
        LoginUser user = LoginService.getInstance().getLoginUser();
        if (user != null)
            return user.getAccountId();

        return null;
    }

    protected String getUserName() {
        LoginUser loginSuccessInfo = LoginService.getInstance().getLoginUser();
        if (loginSuccessInfo != null) {
            return loginSuccessInfo.getCpUid();
        }
        return null;
    }

    protected String getAccessToken() {
        LoginUser loginSuccessInfo = LoginService.getInstance().getLoginUser();
        if (loginSuccessInfo != null) {
            return loginSuccessInfo.getAccessToken();
        }
        return null;
    }

    protected boolean isGuestMode(Context paramContext) {
        return AccountTasks.logout(paramContext);
    }

    protected boolean payWithChecks(Context paramContext, PayOrderInfo payOrderInfo,
                                    String paramString,
                                    ResultCallback<PayOrderInfo> paramResultCallback2) {

        if (payOrderInfo == null) {
            throw new RuntimeException("BaiduPublishSDK: payOrderInfo null");
        }
        if (!payOrderInfo.isCooperatorOrderSerialValid()) {
            if (paramResultCallback2 != null) {
                paramResultCallback2.onCallback(-3002,
                        paramContext.getString(ResourceUtils.getStringId(paramContext, "bdp_sdk_pay_error_5")),
                        payOrderInfo);
            }
            return false;
        }

        if (TextUtils.isEmpty(getUserName())) {
            if (paramResultCallback2 != null) {
                paramResultCallback2.onCallback(-3002,
                        paramContext.getString(ResourceUtils.getStringId(paramContext, "bdp_sdk_pay_error_6")),
                        payOrderInfo);
            }
            return false;
        }

        String ext = payOrderInfo.getExtInfo();
        JSONObject extJsonObject =  JsonUtils.parseJsonObject(ext);

        //增加productId并加入到extInfo中
        String productId = payOrderInfo.getProductId();
        if (extJsonObject != null) {
            //复制原信息
            try {
                extJsonObject.put("productId", productId);
                ext = extJsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                if (paramResultCallback2 != null) {
                    paramResultCallback2.onCallback(-3002, e.getMessage(), payOrderInfo);
                }
                return false;
            }
        } else {
            if (!TextUtils.isEmpty(ext)) {                    // 失败
                if (paramResultCallback2 != null && AccountTasks.isAccountTypeTwoOrFour()) {
                    paramResultCallback2.onCallback(-3002,
                            paramContext.getString(ResourceUtils.getStringId(paramContext, "bdp_sdk_pay_error_8")),
                            payOrderInfo);
                    return false;
                }
            } else {
                JSONObject builder = new JSONObject();
                try {
                    builder.put("productId", productId);
                    ext = builder.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (paramResultCallback2 != null) {
                        paramResultCallback2.onCallback(-3002, e.getMessage(), payOrderInfo);
                    }
                    return false;
                }
            }
        }
        //最后更新
        payOrderInfo.setExtInfo(ext);

        if (AccountTasks.isAccountTypeTwoOrFour()) {
            if (TextUtils.isEmpty(productId)) {
                if (paramResultCallback2 != null) {
                    paramResultCallback2.onCallback(-3002,
                            paramContext.getString(ResourceUtils.getStringId(paramContext, "bdp_sdk_pay_error_2")), null);
                }
                return false;
            }
        } else {
            long money = payOrderInfo.getTotalPriceCent();
            if (money > 10000000L) {
                if (paramResultCallback2 != null) {
                    paramResultCallback2.onCallback(-3002,
                            paramContext.getString(ResourceUtils.getStringId(paramContext, "bdp_sdk_pay_error_3")),
                            payOrderInfo);
                }
                return false;
            }
            int reachRate = payOrderInfo.getRatio();
            if ((money <= 0L) && (reachRate <= 0)) {
                if (paramResultCallback2 != null) {
                    paramResultCallback2.onCallback(-3002,
                            paramContext.getString(ResourceUtils.getStringId(paramContext, "bdp_sdk_pay_error_4")),
                            payOrderInfo);
                }
                return false;
            }

            if (TextUtils.isEmpty(payOrderInfo.getProductName())) {
                if (paramResultCallback2 != null) {
                    paramResultCallback2.onCallback(-3002,
                            paramContext.getString(ResourceUtils.getStringId(paramContext, "bdp_sdk_pay_error_2")),
                            null);
                }
                return false;
            }
        }

        Intent intent = new Intent(paramContext, AssistActivity.class);
        intent.putExtra("intent_key_action", 2);
        intent.putExtra("intent_key_pay_order_info", payOrderInfo);
        intent.putExtra("intent_key_pay_debug_url", paramString);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback2, ConcertActivity.class));
        paramContext.startActivity(intent);

        return true;
    }

    protected boolean payPrivate(Context paramContext, PayOrderInfo paramBDGameSDKPayOrderInfo, String paramString,
                                 ResultCallback<PayOrderInfo> paramResultCallback2) {

        Intent intent = new Intent(paramContext, AssistActivity.class);
        intent.putExtra("order", paramBDGameSDKPayOrderInfo);
        intent.putExtra("callback_extra", paramString);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback2, CashierDeskActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity payPrivate");
        paramContext.startActivity(intent);
        return true;
    }

    protected String generateDeviceId(Context paramContext) {
        ChannelManager channelManager = new ChannelManager();
        channelManager.init(paramContext);
        return channelManager.getChannelId(paramContext);
    }

    protected BDPlatformUser getPlatformUser(Context context) {
        if (context == null) {
            context = this.context;
        }
        LoginUser user = LoginService.getInstance().getLoginUser();
        if (user != null) {
            return user.toBDPlatformUser(context.getApplicationContext());
        }
        return null;
    }

    protected BDGameUser getGameUser(Context paramContext) {
        LoginUser user = LoginService.getInstance().getLoginUser();
        if (user != null)
            return user.toBDGameUser();
        else
            return new BDGameUser();
    }

    /**
     * Returns the authentication status of the current user.
     */
    protected boolean isAuthenticated() {
        return AccountTasks.hasBindPhoneNum();
    }

    /**
     * 组装bindCode返回值
     */
    protected BaseBDGameSDK.BindCode getBindCode() {
        LoginUser user = LoginService.getInstance().getLoginUser();
        if (user == null) {
            return BaseBDGameSDK.BindCode.UNAVAILABLE;
        }
        if (user.isGuest()) {
            if (!SdkConstantSetting.getInstance().isBindSupportPhone()
                    && !SdkConstantSetting.getInstance().isBindSupportThirdParty()) {
                return BaseBDGameSDK.BindCode.UNAVAILABLE;
            }
            return BaseBDGameSDK.BindCode.BIND;
        }
        if (!SdkConstantSetting.getInstance().isBindSupportThirdParty()
                && !SdkConstantSetting.getInstance().isBindSupportPhone()) {
            return BaseBDGameSDK.BindCode.UNAVAILABLE;
        }
        return BaseBDGameSDK.BindCode.CHANGE_BIND;
    }

    protected boolean startBindIfNoPhone(Activity paramActivity, ResultCallback<Void> paramResultCallback) {
        //判断是否登录
        BDPlatformUser user = getPlatformUser(paramActivity);
        if (null == user) {
            return false;
        }

        final LoginUser info = LoginService.getInstance().getLoginUser();
        if (null == info) {
            return false;
        }

        //未登录或没手机号,本身有手机号不需要绑定
        if (info.isHasPhoneNum()) {
            return false;
        }

        return startBindAccount(paramActivity, info, paramResultCallback);
    }

    /**
     * 检测是否已经绑定手机号
     */
    protected boolean startUpdateBind(Activity paramActivity, ResultCallback<Void> paramResultCallback) {
        BDPlatformUser user = getPlatformUser(paramActivity);
        if (null == user) {
            return false;
        }
        final LoginUser info = LoginService.getInstance().getLoginUser();
        if (null == info || info.isGuest()) {
            return false;
        }
        return updateBindAccount(paramActivity, info, paramResultCallback);

    }

    protected boolean startBindPrivate(Activity paramActivity, final LoginUser info, ResultCallback<Void> paramResultCallback) {
        final String Tag = "GameService";
        Logger.error(Tag, "BDPlatformSDKHolder.startBindAccountPrivate");
        Intent intent = new Intent(paramActivity, AssistActivity.class);
        intent.putExtra("bundle_key_user", info);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback, BindPhoneActivity.class));
        paramActivity.startActivity(intent);
        return true;

    }

    private boolean updateBindAccount(Activity paramActivity, LoginUser info, final ResultCallback<Void> paramResultCallback2) {
        final String Tag = "GameService";
        Log.i(Tag, "BDPlatformSDKHolder.updateBindAccount");
        //修改绑定手机启动ChangeBindPhoneActivity
        Intent intent = new Intent(paramActivity, AssistActivity.class);
        intent.putExtra("bundle_key_user", info);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback2, ChangeBindPhoneActivity.class));
        paramActivity.startActivity(intent);

        return true;
    }

    private boolean startBindAccount(Activity paramActivity, final LoginUser info, final ResultCallback<Void> paramResultCallback2) {
        final String Tag = "GameService";
        Logger.error(Tag, "BDPlatformSDKHolder.startBindAccount");
        Intent intent = new Intent(paramActivity, AssistActivity.class);
        intent.putExtra("intent_key_action", 5);
        intent.putExtra("bundle_key_user", info);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback2, ConcertActivity.class));
        paramActivity.startActivity(intent);
        return true;
    }

    public void checkGooglePay(Activity activity, final ResultCallback<PayOrderInfo> paramResultCallback) {
        Logger.warn("BDPlatformSDKHolder.GooglePlayCheckActivity");
        if (TextUtils.isEmpty(getUserName())) {
            if (paramResultCallback != null) {
                paramResultCallback.onCallback(-51,
                        activity.getString(ResourceUtils.getStringId(activity, "bdp_sdk_pay_error_6")),
                        null);
            }
            return;
        }

        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("intent_key_action", 7);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback, ConcertActivity.class));
        activity.startActivity(intent);
    }

    public void delegateCheckGooglePay(Activity activity, final ResultCallback<PayOrderInfo> paramResultCallback) {
        getPublishFunc().checkGooglePay(activity, paramResultCallback);
    }

    public void shareToPlatform(ShareFactory.SharePlatform sharePlatform, Activity activity, Object obj, final ResultCallback<Void> paramResultCallback) {
        Logger.error("BaiduPublishSDK", "BDPlatformSDKHolder.shareToPlatform");
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("sharePlatform", sharePlatform);
        intent.putExtra("intent_key_action", 6);
        if (obj instanceof String) {
            intent.putExtra("shareURL", (String) obj);
            intent.putExtra("shareType", ShareFactory.ShareType.Link);
        } else if (obj instanceof File) {
            intent.putExtra("shareIMG", (File) obj);
            intent.putExtra("shareType", ShareFactory.ShareType.Photo);
        }
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback, ConcertActivity.class));
        activity.startActivity(intent);
    }

    protected void shareWithActivity(ShareFactory.SharePlatform sharePlatform, Activity activity, Object obj, final ResultCallback<Void> paramResultCallback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("sharePlatform", sharePlatform);
        if (obj instanceof String) {
            intent.putExtra("shareURL", (String) obj);
            intent.putExtra("shareType", ShareFactory.ShareType.Link);
        } else if (obj instanceof File) {
            intent.putExtra("shareIMG", (File) obj);
            intent.putExtra("shareType", ShareFactory.ShareType.Photo);
        }

        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback, ShareActivity.class));
        activity.startActivity(intent);
    }

    private static class LoginCallback implements ResultCallback<Void> {
        private ResultCallback<Void> callback;

        private LoginCallback(ResultCallback<Void> callback) {
            this.callback = callback;
        }

        public static LoginCallback wrap(ResultCallback<Void> task) {
            return new LoginCallback(task);
        }

        @Override
        public void onCallback(int result, String message, Void playLoad) {
            if (callback == null) {
                return;
            }

            if (result != 0) {
                callback.onCallback(-1001, message, playLoad);
                return;
            }

            //首先检查是否需要进行实名制认证
            if (Constant.isLoginCheckAuthenticate()) {
                getInstance().authenticatePrivate(sharedContext, true, new ResultCallback<Void>() {
                    @Override
                    public void onCallback(int result1, String msg, Void playLoad) {
                        Logger.info("BDGameSDKLog", "ConcertActivity login callback" +
                                "authenticatePrivate" + result1 + msg);
                        //实名制认证成功
                        if (result1 == 0) {
                            AccountTasks.startHeartbeat(sharedContext);
                            callback.onCallback(0, msg, null);
                            Logger.debug(SessionManager.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
                            KeepAliveManager.startHeartbeat(sharedContext);
                        } else if (!TextUtils.isEmpty(msg)) {
                            //认证错误
                            callback.onCallback(-1001, msg, null);
                        } else {
                            callback.onCallback(-1002,
                                    ResourceUtils.getString(sharedContext, "bdp_account_authenticate_failed"), null);
                        }
                    }
                });
            } else {
                callback.onCallback(0, message, null);
            }
        }
    }

    public void registerLoginCallback(final ResultCallback<Void> callback) {
        LoginService.getInstance().registerCallback(new ResultCallback<Void>() {
            @Override
            public void onCallback(int result, String message, Void playLoad) {
                callback.onCallback(result, message, playLoad);
            }
        });
    }

    //注册一个退出监听
    public void registerExitListener(final Activity paramActivity, final BDExitListener exitListener) {
        getPublishFunc().showExitDialog(paramActivity, exitListener);
    }

    /**
     * 注销
     */
    protected void logout(final Context context) {
        LoginService.getInstance().reset(context);

        //在注销时重置界面
        LoginActivity.resetLaunchState();

        RetryScheduler.shutdown();

        Constant.destroy();
    }

    public String getCuid(Context context) {
        String cuid = "";
        try {
            cuid = CommonParam.getCUID(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cuid == null ? "" : cuid;
    }

    /**
     * 登录失效.
     */
    protected void refreshSession(Context context) {
        LoginService.getInstance().clearLoginUser(context);
    }

    protected void setInvalidListener(LoginInvalidListener loginInvalidListener) {
        LoginService.getInstance().setInvalidListener(loginInvalidListener);
    }

    protected void setAutoLoginEnabled(Context context, boolean paramBoolean) {
        LoginService.setAutoLoginEnabled(context, paramBoolean);
    }

    protected void sendEvent(Context context, int eventCode) {
        RetryScheduler.send(context, PerformanceTag.create(eventCode));
    }

    protected boolean isFeatureEnabled(Context context) {
        return AppInfo.isPrivacyAgreed(context);
    }

    protected void initApplication(Application application) {
        Constant.init();
        CrashReporter.getInstance().install(application);
        getPublishFunc().initApplication(application);
    }

    public String getAppChannel(Context context) {
        String channel = AppInfo.getSupportSchemeData(context);
        return channel == null ? "" : channel;
    }


    public void logEvent(Context context, String eventName, Map<String, Object> properties) {
        getPublishFunc().logEvent(context, eventName, properties);
    }
    public void logEventValue(Context context, String eventName, String eventValue) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("bd_sdk_event_value", eventValue);
        logEvent(context, eventName, properties);
    }

    public void logEventInt(Context context, String eventName, int eventValue) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("bd_sdk_event_value", eventValue);
        getPublishFunc().logEvent(context, eventName, properties);
    }

    // 拉取动态配置
    private void loadLoginConfig(Context context) {

        Map<String, Object> configMap = ConfigReader.read(context,
                "Login_isSupportGuest",
                "Login_isSupportPhone",
                "Login_isSupportThirdParty",
                "Bind_isSupportPhone",
                "Bind_isSupportThirdParty"
        );

        if (configMap.get("Login_isSupportGuest") instanceof  Boolean) {
            boolean isSupportGuest = (Boolean) configMap.get("Login_isSupportGuest");
            SdkConstantSetting.getInstance().setLoginSupportGuest(isSupportGuest);
        }

        if (configMap.get("Login_isSupportPhone") instanceof Boolean) {
            boolean isSupportPhone = (Boolean) configMap.get("Login_isSupportPhone");
            SdkConstantSetting.getInstance().setLoginSupportPhone(isSupportPhone);
        }

        if (configMap.get("Login_isSupportThirdParty") instanceof Boolean) {
            boolean isSupportThirdParty = (Boolean) configMap.get("Login_isSupportThirdParty");
            SdkConstantSetting.getInstance().setLoginSupportThirdParty(isSupportThirdParty);
        }

        if (configMap.get("Bind_isSupportPhone") instanceof Boolean) {
            boolean isSupportPhone = (Boolean) configMap.get("Bind_isSupportPhone");
            SdkConstantSetting.getInstance().setBindSupportPhone(isSupportPhone);
        }

        if (configMap.get("Bind_isSupportThirdParty") instanceof Boolean) {
            boolean isSupportThirdParty = (Boolean) configMap.get("Bind_isSupportThirdParty");
            SdkConstantSetting.getInstance().setBindSupportThirdParty(isSupportThirdParty);
        }

    }

}
