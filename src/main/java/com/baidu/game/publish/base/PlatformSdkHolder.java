/*
 * Singleton core behind the SDK's public entry points: initSdk sets up the session, global
 * constants, login and bind config, the retry scheduler, analytics and push, then hands off to a
 * publish implementation loaded by reflection. Most user-facing flows (login, account change,
 * password change, real-name authentication, payment, phone binding, sharing) share one pattern:
 * build an Intent for AssistActivity with flow-specific extras, register an ActivityResultLauncher
 * holding the caller's callback and the target activity class, then start AssistActivity. Account
 * queries read the current LoginUser from LoginService and return null or an empty object when
 * nobody is logged in. initSdk must run first for anything that uses the stored context or
 * sharedContext, such as getPlatformUser with a null context or the authentication step inside
 * LoginCallback.
 */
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

/**
 * Final with a private nested holder, so the one instance is created lazily the first time
 * getInstance touches InstanceHolder.
 */
public final class PlatformSdkHolder {

    /**
     * Static cache for the publish implementation, filled on the first getPublishFunc call and
     * shared by every caller afterwards.
     */
    private static PublishFunc publishFunc;
    private static class InstanceHolder {
        static final PlatformSdkHolder INSTANCE = new PlatformSdkHolder();
    }

    /**
     * Context passed to initSdk, kept as the fallback for getPlatformUser when its caller passes
     * null.
     */
    private Context context;
    /**
     * Static copy of the initSdk context, read by LoginCallback, which has no context of its own
     * for authentication and heartbeats.
     */
    public static Context sharedContext;

    /**
     * Resolves the publish implementation once: it tries to instantiate the named class by
     * reflection and falls back to DefaultPublish if that fails or yields null. The fallback is
     * cached too, so a failed lookup is not retried on later calls.
     */
    private PublishFunc getPublishFunc() {
        if (publishFunc != null) {
            return publishFunc;
        }
        // Any exception, including a missing class or a failed cast to PublishFunc, is only
        // logged, so the null check below then installs the default.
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

    /**
     * Only logs a denied permission; a missing permission never stops initialisation.
     */
    private static void checkPermission(Context context, String permission) {
        int ret = context.checkCallingOrSelfPermission(permission);
        if (ret != PackageManager.PERMISSION_GRANTED) {
            Logger.info("Permission: " + permission + " DENIED");
        }
    }

    /**
     * Checks a fixed list of permissions one by one, each through checkPermission, which only logs
     * denials.
     */
    private static void checkPermissions(Context context) {
            checkPermission(context, android.Manifest.permission.ACCESS_WIFI_STATE);
            checkPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE);
            checkPermission(context, android.Manifest.permission.INTERNET);
            checkPermission(context, android.Manifest.permission.CHANGE_NETWORK_STATE);
            checkPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION);
            checkPermission(context, android.Manifest.permission.SYSTEM_ALERT_WINDOW);
    }


    /**
     * Protected, so callers must reach the singleton from the same package or a subclass.
     */
    protected static PlatformSdkHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    protected String getSdkVersion() {
        return Constant.sdkVersionName;
    }

    /**
     * Sets up the SDK in a fixed order and reports through callback only after the publish
     * implementation's initAfterBase finishes, passing that step's code and message on unchanged.
     * initSetting must be non-null, since its account type is read on the first line.
     */
    protected void initSdk(Context context, BDPlatformSetting initSetting, final ResultCallback<Void> callback) {
        Logger.error("GameService", "Uidprefertype = " + initSetting.getAccountType());
        this.context = context;
        // Runs before anything else that uses the network, but only logs denials; initialisation
        // continues either way.
        checkPermissions(context);
        // SessionManager is initialised with the app id, key and LoginService before the setters
        // below configure it further.
        SessionManager.getInstance().init(context, initSetting.getAppID(), initSetting.getAppKey(), LoginService.getInstance());
        SessionManager.getInstance().setChannelId(initSetting.getChannelId());
        SessionManager.getInstance().setPackageName(context.getPackageName());
        SessionManager.getInstance().setAccountType(initSetting.getAccountType());
        // Domain and mode are stored in Constant before updateDefaultURL runs, and sdkMode is what
        // loginAuto later compares against WEAK_LINE.
        Constant.sDomain = initSetting.getDomain();
        Constant.sdkMode = initSetting.getMode();
        Logger.info("The status is: " + (Constant.sDomain == BDPlatformSetting.ServerDomain.DOMAIN_DEBUG ? "debug" : "online"));



        Constant.orientation = initSetting.getOrientation();
        // Called after the domain, mode and orientation are assigned, then Seda is cleared.
        Constant.updateDefaultURL();
        Constant.Seda = null;

        // Login and bind flags are applied to SdkConstantSetting here, before any login screen is
        // launched, so getBindCode and the login UI see them.
        loadLoginConfig(context);
        LoginActivity.resetLaunchState();

        //创建RetryScheduler，初始化重试参数
        RetryScheduler.init(context);

        Logger.info("Version: " + getSdkVersion());
        // sharedContext is assigned before the publish step below, so LoginCallback can use it as
        // soon as any login completes.
        sharedContext = context;

        MtjAnalytics.getInstance(context).init(getChannelId(context), Constant.MTA_APPKEY, Constant.sdkVersionName);
        MtjAnalytics.getInstance(context).trackEvent("bdp_game_start");
        BDPushHelper.getInstance().initPush(context);

        // Wraps the caller's callback so the publish-init result is logged first; a null callback
        // passed to initSdk would fail here when the result arrives.
        getPublishFunc().initAfterBase(context, new ResultCallback<Void>() {
            @Override
            public void onCallback(int code, String msg, Void entity) {
                Logger.warn("Publish init Func Result: " + code + " " + msg);
                callback.onCallback(code, msg, entity);
            }
        });
    }

    /**
     * Delegates straight to the publish implementation with the activity and result code.
     */
    public void doAfterLogin(Activity activity, int resultCode){
        getPublishFunc().doAfterLogin(activity, resultCode);
    }

    /**
     * Sends the JSON as the extend data of a PerformanceTag created with code 72, queued through
     * RetryScheduler.
     */
    protected void sendJsonRequest(Context context, JSONObject jsonObject) {
        RetryScheduler.send(context,
            PerformanceTag.create(72).setExtendJson(jsonObject));
    }

    /**
     * Starts the login flow through AssistActivity with action 0, routing to ConcertActivity; the
     * launcher is registered before startActivity so it is in place when AssistActivity runs.
     */
    protected void startLogin(Context context, ResultCallback<Void> resultCallback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_action", 0);
        // The launcher pairs the caller's callback with the target activity class; the same
        // pattern recurs in every launcher method below.
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, ConcertActivity.class));
        context.startActivity(intent);
    }

    /**
     * Same as startLogin but with action 4.
     */
    protected void startLoginLocal(Context context, ResultCallback<Void> resultCallback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_action", 4);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, ConcertActivity.class));
        context.startActivity(intent);
    }

    /**
     * Guest or automatic login without a login screen, reporting through a LoginCallback wrapper,
     * so a success may still pass through real-name authentication before the caller hears back.
     */
    protected void loginAuto(final Context context, final ResultCallback<Void> resultCallback) {
        MtjAnalytics.getInstance(context).trackEvent("start_login_guest");
        final LoginCallback callback = LoginCallback.wrap(resultCallback);
        // In WEAK_LINE mode, an existing session is tried first; silent guest registration below
        // is used only in the other modes.
        if (BDGameSDKSetting.SDKMode.WEAK_LINE == Constant.sdkMode) {
            // autoLogin receives the wrapped callback; when it returns true nothing more happens
            // here.
            boolean logined = AccountLogin.autoLogin(context, callback);
            if (!logined) {
                AccountLogin.guestLogin(context);
                // When autoLogin fails, guestLogin is called and success (code 0, the
                // bdp_passport_login text) is reported 600 ms later on the main thread, after the
                // login screen has come up.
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
            // Stops WEAK_LINE mode from also running the silentLogin path below.
            return;
        }
        //账号注册（游客登录）
        AccountTasks.silentLogin(context, new ResultCallback<Object>() {
            @Override
            public void onCallback(int resultCode, String errMsg, Object object) {
                // Code 0 from silentLogin logs two analytics events and reports success to the
                // wrapper.
                if (resultCode == 0) {
                    MtjAnalytics.getInstance(context).trackEvent("guest_set");
                    MtjAnalytics.getInstance(context).trackEvent("login_success");
                    callback.onCallback(0,
                            context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")),
                            null);
                } else {
                    // Any non-zero code shows errMsg as a toast and reports -1001 with the failure
                    // text, the original code and errMsg appended, e.g. code 5 and "x" give
                    // "<failed text>: 5x".
                    ToastUtil.show(context, errMsg);
                    callback.onCallback(-1001,
                            context.getString(ResourceUtils.getStringId(context, "bdp_passport_login_failed")) +
                                    ": " + resultCode + errMsg,
                            null);
                }
            }
        });
    }

    /**
     * Opens LoginActivity with auto-login turned on.
     */
    protected void loginPrivate(Context context, ResultCallback<Void> resultCallback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", true);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, LoginActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity loginPrivate");
        context.startActivity(intent);
    }

    /**
     * Like loginPrivate, also setting bundle_key_login_local.
     */
    protected void loginLocal(Context context, final ResultCallback<Void> resultCallback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", true);
        intent.putExtra("bundle_key_login_local", true);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, LoginActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity loginLocal");
        context.startActivity(intent);
    }

    /**
     * Opens AuthenticateActivity; fromLogin is passed as intent_key_is_check_way_login and is true
     * when LoginCallback calls this after login.
     */
    protected void authenticatePrivate(Context context, boolean fromLogin, ResultCallback<Void> resultCallback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_is_check_way_login", fromLogin);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, AuthenticateActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity authenticatePrivate");
        context.startActivity(intent);
    }

    /**
     * Authentication before payment: the check-way-login flag is always false and payPrice is
     * passed as intent_key_money.
     */
    protected void authenticatePay(Context context, int payPrice, ResultCallback<Void> resultCallback) {
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_is_check_way_login", false);
        intent.putExtra("intent_key_money", payPrice);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, AuthenticateActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity authenticatePrivate");
        context.startActivity(intent);
    }

    /**
     * Starts the account-change flow through ConcertActivity with action 1.
     */
    protected void startChangeAccount(Activity activity, ResultCallback<Void> resultCallback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("intent_key_action", 1);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, ConcertActivity.class));
        activity.startActivity(intent);
    }

    /**
     * Opens LoginActivity with auto-login off and the change-account flag set.
     */
    protected void changeAccountPrivate(Activity activity, ResultCallback<Void> resultCallback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("bundle_key_autologin", false);
        intent.putExtra("bundle_key_changeaccount_flag", true);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, LoginActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity changeAccountPrivate[2]");
        activity.startActivity(intent);
    }

    /**
     * Starts the password-change flow through ConcertActivity with action 10.
     */
    protected void startChangePassword(Activity activity, ResultCallback<Void> resultCallback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("intent_key_action", 10);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, ConcertActivity.class));
        activity.startActivity(intent);
    }

    /**
     * Opens ChangePasswordActivity directly; no extras are added.
     */
    protected void changePasswordPrivate(Activity activity, ResultCallback<Void> resultCallback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, ChangePasswordActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity changePasswordPrivate");
        activity.startActivity(intent);
    }

    /**
     * Delegates to LoginService.
     */
    protected boolean isLoggedIn() {
        return LoginService.getInstance().isLoggedIn();
    }

    /**
     * The context argument is not used; the result is null when nobody is logged in.
     */
    protected String getAccountId(Context context) {
        LoginUser user = LoginService.getInstance().getLoginUser();
        if (user != null)
            return user.getAccountId();

        return null;
    }

    /**
     * Null when nobody is logged in; payWithChecks and checkGooglePay treat null and empty alike
     * as not logged in.
     */
    protected String getCpUid() {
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

    /**
     * Returns AccountTasks' result unchanged.
     */
    protected boolean logout(Context context) {
        return AccountTasks.logout(context);
    }

    /**
     * Validates the order, rewrites its ext info to carry productId, then starts payment through
     * ConcertActivity with action 2. Every rejection returns false and, when a callback is given,
     * reports -3002 with a specific message; true means only that the payment screen was launched.
     */
    protected boolean payWithChecks(Context context, PayOrderInfo payOrderInfo,
                                    String gameExt,
                                    ResultCallback<PayOrderInfo> resultCallback) {

        // A null order is thrown rather than reported through the callback.
        if (payOrderInfo == null) {
            throw new RuntimeException("BaiduPublishSDK: payOrderInfo null");
        }
        // Checks run in this order: order serial, then login, then ext info, then the
        // account-type-specific checks.
        if (!payOrderInfo.isCooperatorOrderSerialValid()) {
            if (resultCallback != null) {
                resultCallback.onCallback(-3002,
                        context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_5")),
                        payOrderInfo);
            }
            return false;
        }

        // An empty cp uid means no logged-in user, reported as pay error 6.
        if (TextUtils.isEmpty(getCpUid())) {
            if (resultCallback != null) {
                resultCallback.onCallback(-3002,
                        context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_6")),
                        payOrderInfo);
            }
            return false;
        }

        // Ext info is parsed as a JSON object so productId can be added to it; the three branches
        // below cover parsed JSON, non-empty text that does not parse, and empty text.
        String ext = payOrderInfo.getExtInfo();
        JSONObject extJsonObject =  JsonUtils.parseJsonObject(ext);

        //增加productId并加入到extInfo中
        String productId = payOrderInfo.getProductId();
        // Parsed JSON gets productId added and is serialised back, keeping the fields already in
        // it.
        if (extJsonObject != null) {
            //复制原信息
            try {
                extJsonObject.put("productId", productId);
                ext = extJsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                if (resultCallback != null) {
                    resultCallback.onCallback(-3002, e.getMessage(), payOrderInfo);
                }
                return false;
            }
        } else {
            // Non-empty ext that does not parse is rejected with error 8 when a callback is given
            // and isAccountTypeTwoOrFour is true; otherwise it is kept unchanged, without
            // productId.
            if (!TextUtils.isEmpty(ext)) {                    // 失败
                if (resultCallback != null && AccountTasks.isAccountTypeTwoOrFour()) {
                    resultCallback.onCallback(-3002,
                            context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_8")),
                            payOrderInfo);
                    return false;
                }
            } else {
                // Empty ext is replaced by a new object holding only productId, e.g. productId
                // "p1" gives {"productId":"p1"}.
                JSONObject builder = new JSONObject();
                try {
                    builder.put("productId", productId);
                    ext = builder.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (resultCallback != null) {
                        resultCallback.onCallback(-3002, e.getMessage(), payOrderInfo);
                    }
                    return false;
                }
            }
        }
        //最后更新
        payOrderInfo.setExtInfo(ext);

        // For two-or-four account types only a productId is required; the price, ratio and product
        // name checks apply only to the other types.
        if (AccountTasks.isAccountTypeTwoOrFour()) {
            if (TextUtils.isEmpty(productId)) {
                if (resultCallback != null) {
                    resultCallback.onCallback(-3002,
                            context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_2")), null);
                }
                return false;
            }
        } else {
            // A total above 10,000,000 from getTotalPriceCent is rejected as error 3; exactly
            // 10,000,000 passes.
            long money = payOrderInfo.getTotalPriceCent();
            if (money > 10000000L) {
                if (resultCallback != null) {
                    resultCallback.onCallback(-3002,
                            context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_3")),
                            payOrderInfo);
                }
                return false;
            }
            int reachRate = payOrderInfo.getRatio();
            // Rejected only when both the total and the ratio are zero or less: total 0 with ratio
            // 0 fails, total 0 with ratio 5 passes.
            if ((money <= 0L) && (reachRate <= 0)) {
                if (resultCallback != null) {
                    resultCallback.onCallback(-3002,
                            context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_4")),
                            payOrderInfo);
                }
                return false;
            }

            // Error 2 is used both here and for a missing productId; these two paths pass a null
            // order to the callback instead of payOrderInfo.
            if (TextUtils.isEmpty(payOrderInfo.getProductName())) {
                if (resultCallback != null) {
                    resultCallback.onCallback(-3002,
                            context.getString(ResourceUtils.getStringId(context, "bdp_sdk_pay_error_2")),
                            null);
                }
                return false;
            }
        }

        // The order, already holding the rewritten ext info, travels as an extra, and gameExt goes
        // under the debug-url key.
        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("intent_key_action", 2);
        intent.putExtra("intent_key_pay_order_info", payOrderInfo);
        intent.putExtra("intent_key_pay_debug_url", gameExt);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, ConcertActivity.class));
        context.startActivity(intent);

        return true;
    }

    /**
     * Opens CashierDeskActivity with the order and gameExt, with no checks; it always returns
     * true.
     */
    protected boolean payPrivate(Context context, PayOrderInfo payOrderInfo, String gameExt,
                                 ResultCallback<PayOrderInfo> resultCallback) {

        Intent intent = new Intent(context, AssistActivity.class);
        intent.putExtra("order", payOrderInfo);
        intent.putExtra("callback_extra", gameExt);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, CashierDeskActivity.class));
        Logger.error("BDGameSDKLog", "ConcertActivity payPrivate");
        context.startActivity(intent);
        return true;
    }

    /**
     * Builds a new ChannelManager on each call and initialises it before reading the channel id.
     */
    protected String getChannelId(Context context) {
        ChannelManager channelManager = new ChannelManager();
        channelManager.init(context);
        return channelManager.getChannelId(context);
    }

    /**
     * A null context falls back to the one stored by initSdk, so that call must have run; null is
     * returned when no user is logged in.
     */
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

    /**
     * Unlike getPlatformUser, never returns null: an empty BDGameUser stands for "not logged in".
     */
    protected BDGameUser getGameUser(Context context) {
        LoginUser user = LoginService.getInstance().getLoginUser();
        if (user != null)
            return user.toBDGameUser();
        else
            return new BDGameUser();
    }

    /**
     * Returns whether the current user has a phone number bound.
     */
    protected boolean isPhoneBound() {
        return AccountTasks.hasBindPhoneNum();
    }

    /**
     * 组装bindCode返回值
     */
    protected BaseBDGameSDK.BindCode getBindCode() {
        // No logged-in user means binding is unavailable, whatever the config says.
        LoginUser user = LoginService.getInstance().getLoginUser();
        if (user == null) {
            return BaseBDGameSDK.BindCode.UNAVAILABLE;
        }
        // A guest gets BIND if phone or third-party binding is enabled, and UNAVAILABLE when both
        // are off.
        if (user.isGuest()) {
            if (!SdkConstantSetting.getInstance().isBindSupportPhone()
                    && !SdkConstantSetting.getInstance().isBindSupportThirdParty()) {
                return BaseBDGameSDK.BindCode.UNAVAILABLE;
            }
            return BaseBDGameSDK.BindCode.BIND;
        }
        // A non-guest user gets CHANGE_BIND if either bind option is enabled, e.g. phone off and
        // third-party on still gives CHANGE_BIND.
        if (!SdkConstantSetting.getInstance().isBindSupportThirdParty()
                && !SdkConstantSetting.getInstance().isBindSupportPhone()) {
            return BaseBDGameSDK.BindCode.UNAVAILABLE;
        }
        return BaseBDGameSDK.BindCode.CHANGE_BIND;
    }

    /**
     * Starts binding only for a logged-in user without a phone number; false means nothing was
     * launched.
     */
    protected boolean startBindIfNoPhone(Activity activity, ResultCallback<Void> resultCallback) {
        //判断是否登录
        BDPlatformUser user = getPlatformUser(activity);
        if (null == user) {
            return false;
        }

        // Checked again as LoginUser because startBindAccount needs the LoginUser itself, not the
        // platform view of it.
        final LoginUser info = LoginService.getInstance().getLoginUser();
        if (null == info) {
            return false;
        }

        //未登录或没手机号,本身有手机号不需要绑定
        if (info.isHasPhoneNum()) {
            // A user who already has a phone number is not sent to binding.
            return false;
        }

        return startBindAccount(activity, info, resultCallback);
    }

    /**
     * 检测是否已经绑定手机号
     */
    protected boolean startUpdateBind(Activity activity, ResultCallback<Void> resultCallback) {
        // Launches the change-bind screen only for a logged-in non-guest user, returning false
        // otherwise.
        BDPlatformUser user = getPlatformUser(activity);
        if (null == user) {
            return false;
        }
        final LoginUser info = LoginService.getInstance().getLoginUser();
        if (null == info || info.isGuest()) {
            return false;
        }
        return updateBindAccount(activity, info, resultCallback);

    }

    /**
     * Opens BindPhoneActivity directly with the given user, with no login or phone checks, and
     * always returns true.
     */
    protected boolean startBindPrivate(Activity activity, final LoginUser info, ResultCallback<Void> resultCallback) {
        Logger.error("GameService", "BDPlatformSDKHolder.startBindAccountPrivate");
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("bundle_key_user", info);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, BindPhoneActivity.class));
        activity.startActivity(intent);
        return true;

    }

    /**
     * Opens ChangeBindPhoneActivity with the user; reached only through startUpdateBind after its
     * login and non-guest checks.
     */
    private boolean updateBindAccount(Activity activity, LoginUser info, final ResultCallback<Void> resultCallback) {
        Log.i("GameService", "BDPlatformSDKHolder.updateBindAccount");
        //修改绑定手机启动ChangeBindPhoneActivity
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("bundle_key_user", info);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, ChangeBindPhoneActivity.class));
        activity.startActivity(intent);

        return true;
    }

    /**
     * Binding through ConcertActivity with action 5, passing the user under bundle_key_user.
     */
    private boolean startBindAccount(Activity activity, final LoginUser info, final ResultCallback<Void> resultCallback) {
        Logger.error("GameService", "BDPlatformSDKHolder.startBindAccount");
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("intent_key_action", 5);
        intent.putExtra("bundle_key_user", info);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, ConcertActivity.class));
        activity.startActivity(intent);
        return true;
    }

    /**
     * Requires a logged-in user (non-empty cp uid); otherwise reports -51 with pay error 6 and
     * launches nothing.
     */
    public void checkGooglePay(Activity activity, final ResultCallback<PayOrderInfo> paramResultCallback) {
        Logger.warn("BDPlatformSDKHolder.GooglePlayCheckActivity");
        if (TextUtils.isEmpty(getCpUid())) {
            if (paramResultCallback != null) {
                // A null order is passed on failure, unlike payWithChecks, which hands back the
                // order it was given.
                paramResultCallback.onCallback(-51,
                        activity.getString(ResourceUtils.getStringId(activity, "bdp_sdk_pay_error_6")),
                        null);
            }
            return;
        }

        // Logged in: the check runs through ConcertActivity with action 7.
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("intent_key_action", 7);
        AssistActivity.setPendingHandler(new ActivityResultLauncher(paramResultCallback, ConcertActivity.class));
        activity.startActivity(intent);
    }

    /**
     * Goes through the publish implementation instead of launching ConcertActivity directly as
     * checkGooglePay does.
     */
    public void delegateCheckGooglePay(Activity activity, final ResultCallback<PayOrderInfo> paramResultCallback) {
        getPublishFunc().checkGooglePay(activity, paramResultCallback);
    }

    /**
     * Starts sharing through ConcertActivity with action 6; the payload type decides the extras.
     */
    public void shareToPlatform(ShareFactory.SharePlatform sharePlatform, Activity activity, Object obj, final ResultCallback<Void> resultCallback) {
        Logger.error("BaiduPublishSDK", "BDPlatformSDKHolder.shareToPlatform");
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("sharePlatform", sharePlatform);
        intent.putExtra("intent_key_action", 6);
        // A String is shared as a link and a File as a photo; any other object adds no share
        // payload or type but the activity still starts.
        if (obj instanceof String) {
            intent.putExtra("shareURL", (String) obj);
            intent.putExtra("shareType", ShareFactory.ShareType.Link);
        } else if (obj instanceof File) {
            intent.putExtra("shareIMG", (File) obj);
            intent.putExtra("shareType", ShareFactory.ShareType.Photo);
        }
        // The platform is always added, whatever the payload type.
        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, ConcertActivity.class));
        activity.startActivity(intent);
    }

    /**
     * Same payload handling as shareToPlatform but without an action code, routing to
     * ShareActivity.
     */
    protected void shareWithActivity(ShareFactory.SharePlatform sharePlatform, Activity activity, Object obj, final ResultCallback<Void> resultCallback) {
        Intent intent = new Intent(activity, AssistActivity.class);
        intent.putExtra("sharePlatform", sharePlatform);
        if (obj instanceof String) {
            intent.putExtra("shareURL", (String) obj);
            intent.putExtra("shareType", ShareFactory.ShareType.Link);
        } else if (obj instanceof File) {
            intent.putExtra("shareIMG", (File) obj);
            intent.putExtra("shareType", ShareFactory.ShareType.Photo);
        }

        AssistActivity.setPendingHandler(new ActivityResultLauncher(resultCallback, ShareActivity.class));
        activity.startActivity(intent);
    }

    /**
     * Decorates the caller's login callback: failures become -1001, and success may first go
     * through real-name authentication before being passed on.
     */
    private static class LoginCallback implements ResultCallback<Void> {
        private ResultCallback<Void> callback;

        private LoginCallback(ResultCallback<Void> callback) {
            this.callback = callback;
        }

        /**
         * Static factory; the wrapped callback may be null, in which case every result is dropped.
         */
        public static LoginCallback wrap(ResultCallback<Void> callback) {
            return new LoginCallback(callback);
        }

        @Override
        public void onCallback(int result, String message, Void payload) {
            // With no caller callback there is nothing to report, so the authentication step is
            // skipped as well.
            if (callback == null) {
                return;
            }

            // Any non-zero login result is collapsed to -1001, keeping the original message.
            if (result != 0) {
                callback.onCallback(-1001, message, payload);
                return;
            }

            //首先检查是否需要进行实名制认证
            if (Constant.isLoginCheckAuthenticate()) {
                // Uses sharedContext from initSdk, so initSdk must have run before a login
                // completes here.
                getInstance().authenticatePrivate(sharedContext, true, new ResultCallback<Void>() {
                    @Override
                    public void onCallback(int authResult, String msg, Void payload) {
                        Logger.info("BDGameSDKLog", "ConcertActivity login callback" +
                                "authenticatePrivate" + authResult + msg);
                        //实名制认证成功
                        if (authResult == 0) {
                            // Only after authentication succeeds are the caller notified and both
                            // heartbeats started.
                            AccountTasks.startHeartbeat(sharedContext);
                            callback.onCallback(0, msg, null);
                            Logger.debug(SessionManager.class.getSimpleName(), "start keep alive:" + SystemClock.elapsedRealtime());
                            KeepAliveManager.startHeartbeat(sharedContext);
                        } else if (!TextUtils.isEmpty(msg)) {
                            //认证错误
                            callback.onCallback(-1001, msg, null);
                        } else {
                            // A failure with no message is reported as -1002 with the stock
                            // authentication-failed text; a failure with a message gets -1001 and
                            // that message.
                            callback.onCallback(-1002,
                                    ResourceUtils.getString(sharedContext, "bdp_account_authenticate_failed"), null);
                        }
                    }
                });
            } else {
                // No authentication required: success goes straight through with the original
                // message.
                callback.onCallback(0, message, null);
            }
        }
    }

    /**
     * Registers a forwarding callback with LoginService, which passes every result on unchanged.
     */
    public void registerLoginCallback(final ResultCallback<Void> callback) {
        LoginService.getInstance().registerCallback(new ResultCallback<Void>() {
            @Override
            public void onCallback(int result, String message, Void payload) {
                callback.onCallback(result, message, payload);
            }
        });
    }

    //注册一个退出监听
    public void showExitDialog(final Activity activity, final BDExitListener exitListener) {
        // Delegates the exit dialog to the publish implementation.
        getPublishFunc().showExitDialog(activity, exitListener);
    }

    /**
     * 注销
     */
    protected void destroy(final Context context) {
        // Clears login state first, then resets the login screen state, stops RetryScheduler and
        // finally resets Constant.
        LoginService.getInstance().reset(context);

        //在注销时重置界面
        LoginActivity.resetLaunchState();

        // initSdk must run again after this before events can be queued through RetryScheduler.
        RetryScheduler.shutdown();

        Constant.destroy();
    }

    /**
     * Never returns null: an exception from CommonParam or a null result both yield an empty
     * string.
     */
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
    protected void clearLoginUser(Context context) {
        // Delegates to LoginService to drop the stored user.
        LoginService.getInstance().clearLoginUser(context);
    }

    protected void setInvalidListener(LoginInvalidListener loginInvalidListener) {
        LoginService.getInstance().setInvalidListener(loginInvalidListener);
    }

    /**
     * Static call on LoginService; the flag is stored through the given context.
     */
    protected void setAutoLoginEnabled(Context context, boolean enabled) {
        LoginService.setAutoLoginEnabled(context, enabled);
    }

    /**
     * Queues a PerformanceTag with the given code through RetryScheduler.
     */
    protected void sendEvent(Context context, int eventCode) {
        RetryScheduler.send(context, PerformanceTag.create(eventCode));
    }

    protected boolean isPrivacyAgreed(Context context) {
        return AppInfo.isPrivacyAgreed(context);
    }

    /**
     * Runs at application start, before initSdk: Constant, then the crash reporter, then the
     * publish implementation.
     */
    protected void initApplication(Application application) {
        Constant.init();
        CrashReporter.getInstance().install(application);
        getPublishFunc().initApplication(application);
    }

    /**
     * A null from AppInfo is returned as an empty string.
     */
    public String getSupportSchemeData(Context context) {
        String schemeData = AppInfo.getSupportSchemeData(context);
        return schemeData == null ? "" : schemeData;
    }


    /**
     * All event logging goes to the publish implementation.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> properties) {
        getPublishFunc().logEvent(context, eventName, properties);
    }
    public void logEventValue(Context context, String eventName, String eventValue) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("bd_sdk_event_value", eventValue);
        logEvent(context, eventName, properties);
    }

    /**
     * Same single-entry map as logEventValue, but holding an int under the same key.
     */
    public void logEventInt(Context context, String eventName, int eventValue) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("bd_sdk_event_value", eventValue);
        getPublishFunc().logEvent(context, eventName, properties);
    }

    // 拉取动态配置
    private void loadLoginConfig(Context context) {

        // Reads five login and bind flags from config; each is applied below only when its value
        // is a Boolean.
        Map<String, Object> configMap = ConfigReader.read(context,
                "Login_isSupportGuest",
                "Login_isSupportPhone",
                "Login_isSupportThirdParty",
                "Bind_isSupportPhone",
                "Bind_isSupportThirdParty"
        );

        // A missing key or a non-Boolean value leaves the matching SdkConstantSetting flag as it
        // was.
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
