package com.baidu.game.publish;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.firebase.fcm.FirebaseAnalyticsHelper;
import com.baidu.game.publish.thirdparty.AIHelpManager;
import com.baidu.game.publish.thirdparty.AppsFlyerManager;
import com.baidu.game.publish.base.BDExitListener;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.BDPlatformFacade;
import com.baidu.game.publish.base.BaseBDGameSDK;
import com.baidu.game.publish.base.IResponse;
import com.baidu.game.publish.base.OnGameExitListener;
import com.baidu.game.publish.base.PublishManager;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.BDGameUser;
import com.baidu.game.publish.base.operation.OPHelper;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.RetryScheduler;
import com.baidu.game.publish.base.share.ShareFactory;
import com.baidu.game.publish.base.utils.AppContextHolder;
import com.baidu.game.publish.base.utils.DeviceInfo;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.PrefStore;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.agreement.PrivacyAgreementManager;
import com.baidu.game.publish.pay.action.GooglePayActionFactory;
import com.baidu.game.publish.pay.model.SubOrder;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class BDGameSDK extends BaseBDGameSDK {
    private static Activity activity;
    private static IResponse<Void> initCallback;
    private static IResponse<Void> loginCallback;
    private static IResponse<Void> changeAccountCallback;
    private static BDGameSDKSetting setting;
    private static boolean hasInitApplication = false;


    private BDGameSDK() {
    }

    public static String oaid = "";

    public static void initApplication(Application application) {
        PublishManager.initialize(application);
        hasInitApplication = true;
        AppContextHolder.setApplication(application);
    }

    public static void initApplication(Application application, boolean isOverseas) {
        PublishManager.initialize(application);
        hasInitApplication = true;
        BDPlatformFacade.setOverseasMode(isOverseas);
        AppContextHolder.setApplication(application);
    }

    /**
     * 初始化SDK，跟游戏信息紧密联系
     */
    public static void init(Activity activity, BDGameSDKSetting setting, IResponse<Void> initCallback) {
        final Context context = activity.getApplicationContext();
        BDGameSDK.activity = activity;
        BDGameSDK.setting = setting;
        BDGameSDK.initCallback = initCallback;

        if (hasInitApplication) {
            PublishManager.getInstance().setAppKey(setting.getAppKey());
            if (PublishManager.getInstance().getContext()==null) {
                PublishManager.getInstance().setContext(context);
            }
            OPHelper.init(activity, setting, initCallback);
            JSONObject initTagJson = new JSONObject();
            try {
                initTagJson.put("CUID", DeviceInfo.getCuid(activity));
                initTagJson.put("AppId", setting.getAppID());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            RetryScheduler.send(activity, PerformanceTag.create(1).setExtendJson(initTagJson));


            if (!PrefStore.getInstance(activity).getBoolean("InitBefore")) {
                //没有初始化过
                RetryScheduler.sendWithRetry(activity, PerformanceTag.create(73));
                PrefStore.getInstance(activity).putBoolean("InitBefore", true);
            }

        } else {
            throw new RuntimeException("please call initApplication method in you Application first");
        }

    }

    public static BDGameSDKSetting getSetting() {

        return setting;
    }

    /**
     * 设置帐号切换监听
     */
    public static void setChangeAccountListener(final Activity activity, final IResponse<Void> callback) {
        BDGameSDK.changeAccountCallback = callback;
        OPHelper.registerChangeAccount(activity, callback);
        BDPlatformFacade.setChangeAccountListener(activity, callback);
    }


    /**
     * 注册session 失效的回调
     */
    public static void setSessionInvalidListener(final IResponse<Void> callback) {
        Logger.error("GameService", "setSessionInvalidListener client  native");
        PublishManager.getInstance().setInvalidPassportCallback(callback);
    }

    /**
     * 登录
     */
    public static void login(Activity activity, IResponse<Void> callback) {
        MtjAnalytics.getInstance(activity).trackEvent("login");
        loginCallback = callback;
        BDPlatformFacade.login(activity, callback);
    }

    /**
     * 用于游戏启动时的自动登录
     */
    public static void loginAuto(Activity activity, IResponse<Void> callback) {
        loginCallback = callback;

        BDPlatformFacade.loginAuto(activity, callback);
    }

    /**
     * 离线登录，需要设置Mode为WEAK_LINE
     */

    public static void loginLocal(Activity activity, IResponse<Void> callback) {
        if (null != BDGameSDK.getSetting().getMode()
                && BDGameSDK.getSetting().getMode() == BDGameSDKSetting.SDKMode.WEAK_LINE) {
            loginCallback = callback;
            BDPlatformFacade.loginLocal(activity, callback);
        }
    }

    public static void destroy() {
        OPHelper.hideSuspendWindow(PublishManager.getInstance().getContext());

        BDPlatformFacade.destroy(PublishManager.getInstance().getContext());
        PublishManager.getInstance().stopSessions();
    }

    /**
     * 判断是否已经登录
     */
    public static boolean isLogined() {
        return BDPlatformFacade.isLoggedIn();
    }


    public static String getAccountID() {
        return BDPlatformFacade.getAccountId(PublishManager.getInstance().getContext());
    }

    /**
     * 更新角色信息给平台
     *
     * @param gameRoleId   角色id
     * @param gameRoleName 角色名称
     * @param grade        角色等级
     * @param serverId     服务器id
     * @param serverName   服务器名称
     * @param vipLevel     vip等级
     */
    public static void updateGameCharacter(final Context context, String gameRoleId, String gameRoleName, String grade,
                                           String serverId, String serverName, String vipLevel,
                                           boolean isFirstUp) throws Exception {
        BDPlatformFacade.reportRoleInfo(context, setting.getAppID() + "", gameRoleName, gameRoleId, serverName, serverId, grade, vipLevel, isFirstUp);


    }

    public static String getLoginUid() {
        return BDPlatformFacade.getUid();

    }

    public static String getLoginAccessToken() {
        return BDPlatformFacade.getAccessToken();

    }

    public static void logout() {

        BDPlatformFacade.logout(PublishManager.getInstance().getContext());
    }

    /**
     * 支付
     */
    public static boolean pay(Activity activity, PayOrderInfo order, String gameExt, IResponse<PayOrderInfo> callback) {

        return BDPlatformFacade.pay(activity, order, gameExt, callback);
    }

    /**
     * GPspay 获取当前激活订阅
     */
    public static boolean getSubList(final Activity activity, final IResponse<List<SubOrder>> callback) {
      return GooglePayActionFactory.requestSubListByUser(activity, null, new ResultCallback<List<SubOrder>>() {

              @Override
              public void onCallback(int taskCode, String msg, List<SubOrder> data) {
                  callback.onResponse(taskCode, msg, data);
              }
          });
    }

    /**
     * GPspay 对当前激活订阅 按照PayOrderInfo.ProductType产品类型过滤
     */
    public static boolean getSubList(final Activity activity, final Integer productType, final IResponse<List<SubOrder>> callback) {
        return GooglePayActionFactory.requestSubListByUser(activity, productType, new ResultCallback<List<SubOrder>>() {

            @Override
            public void onCallback(int taskCode, String msg, List<SubOrder> data) {
                callback.onResponse(taskCode, msg, data);
            }
        });
    }




    /**
     * 退出
     */
    public static void gameExit(Activity activity, final OnGameExitListener onGameExitListener) {
        try {

            BDPlatformFacade.showExitDialog(activity, new BDExitListener() {
                @Override
                public void exitGame() {
                    if (onGameExitListener != null) {
                        onGameExitListener.onGameExit();
                    }
                    BDGameSDK.destroy();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @SuppressLint("NewApi")
    public static void onTag(String tag, Map<String, String> map) {
        Logger.error("GameService", "onTag  native");
        BDPlatformFacade.reportTagEvent(PublishManager.getInstance().getContext(), tag, map);
    }

    public static BDGameUser getLoginUser(Context context) {

        return BDPlatformFacade.getCurrentUser(context);
    }

    public static boolean hasBindPhoneNum() {
        Logger.error("GameService", "hasBindPhoneNum  native");

        return BDPlatformFacade.hasBindPhoneNum();
    }


    public static BaseBDGameSDK.BindCode getBindOperationType() {
        return BDPlatformFacade.getBindCode();
    }


    /**
     * 绑定帐号
     */
    public static void bindAccount(Activity activity, IResponse<Void> callback) {
        Log.i("GameService", "bindAccount  native");
        BDPlatformFacade.bindAccount(activity, callback);
    }


    /**
     * 更换绑定帐号
     */

    public static void changeBindAccount(Activity activity, IResponse<Void> callback) {
        Log.i("GameService", "changeBindAccount  native");
        BDPlatformFacade.changeBindAccount(activity, callback);
    }

    public static String getDeviceId(Context context) {
        return BDPlatformFacade.getDeviceId(context);
    }


    /**
     * 切换帐号，游客帐号先提示升级
     */
    public static void changeAccount(final Activity activity) {
        Log.i("GameService", "changeAccount  native");
        BDGameUser user = BDGameSDK.getLoginUser(activity);
        if (user != null && user.isGuest()) {
            final Dialog dialog = new Dialog(activity, ResourceUtils.getStyleId(activity, "bdp_dialog_style_new"));
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(ResourceUtils.getLayoutId(activity, "bdp_dialog_guest_upgrade_change"));
            final TextView bd_tv_cancel = (TextView) dialog.findViewById(ResourceUtils.getViewId(activity, "bd_tv_cancel"));
            final TextView bd_tv_exit = (TextView) dialog.findViewById(ResourceUtils.getViewId(activity, "bd_tv_exit"));

            final ImageView bd_iv_back_close = (ImageView) dialog.findViewById(ResourceUtils.getViewId(activity, "bd_iv_back_close"));
            bd_iv_back_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            bd_tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            bd_tv_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    BDGameSDK.bindAccount(activity, null);
                }
            });
            dialog.show();
            return;
        } else {
            BDPlatformFacade.changeAccount(activity, changeAccountCallback);
        }
    }


    /**
     * 已废弃，与checkGooglePay相同
     */
    @Deprecated
    public static void initGooglePay(final Activity activity, final IResponse<PayOrderInfo> iResponse) {
        BDPlatformFacade.checkPayResult(activity, iResponse);
    }

    /**
     * 查询GooglePay
     */
    public static void checkGooglePay(final Activity activity, final IResponse<PayOrderInfo> iResponse) {
        BDPlatformFacade.checkPayResult(activity, iResponse);
    }

    /**
     * 国外分享
     *
     */
    public static void shareToFacebook(Activity activity, String url, IResponse<Void> callback) {
        BDPlatformFacade.shareContent(ShareFactory.SharePlatform.Facebook, activity, url, callback);

    }

    public static void shareToFacebook(Activity activity, File file, IResponse<Void> callback) {
        BDPlatformFacade.shareContent(ShareFactory.SharePlatform.Facebook, activity, file, callback);

    }

    /**
     * AF打点
     *
     */


    public static void logAfEvent(Context context, String tag, Map<String, Object> map) {
        BDPlatformFacade.logEvent(context, tag, map);

    }

    public static void logAfEvent(Context context, String tag, String value) {

        BDPlatformFacade.logEventValue(context, tag, value);
    }

    public static void logAfEvent(Context context, String tag, int value) {

        BDPlatformFacade.logEventInt(context, tag, value);
    }


    /**
     * Firebase打点上报
     *
     *
     */
    public static void logEvent(Context context, String event, Map<String, Object> param){
        FirebaseAnalyticsHelper.logEvent(context, event, param);
        AppsFlyerManager.getInstance().logEvent(context, event, param);
    }

    public static void logFirebaseEvent(Context context, String event, Map<String, Object> param){
        FirebaseAnalyticsHelper.logEvent(context, event, param);
        AppsFlyerManager.getInstance().logEvent(context, event, param);
    }


    public static void logMoneyEvent(Context context, String event, Double revenue, String currency, Map<String, Object> param){
        FirebaseAnalyticsHelper.logMoneyEvent(context, event, revenue,currency,param);
        AppsFlyerManager.getInstance().logRevenue(context, event, revenue,currency,param);
    }
    public static void logAppsFlyerMoneyEvent(Context context, String event, Double revenue, String currency, Map<String, Object> param){
        AppsFlyerManager.getInstance().logRevenue(context, event, revenue,currency,param);
    }

    public static void logFirebaseMoneyEvent(Context context, String event, Double revenue, String currency, Map<String, Object> param){
        FirebaseAnalyticsHelper.logMoneyEvent(context, event, revenue,currency,param);
    }




    public static void setOAID(String oaid){
        BDPlatformFacade.setOaid(oaid);
    }
    /**
     * 外部隐私协议弹窗
     */
    public static void checkPrivacyAgreement(Context context, IResponse<Void> callback){
        PrivacyAgreementManager.checkPrivacyAgreement(context, callback);
    }

    /**
     * AIHelp
     * 在线客服
     */
    public static void bdShowHelpConversation() {
        AIHelpManager.getInstance().showConversation();
    }

    /**
     * AIHelp
     * 常见问题
     */
    public static void bdShowFAQ() {
        AIHelpManager.getInstance().showFaqSections();
    }

    /**
     * AIHelp
     * 我的问答-问题列表
     */
    public static void bdShowOperation() {
        AIHelpManager.getInstance().showOperation();
    }

}
