/*
 * Runs the real-name check after login or before payment. startAuth or startAuthSkipTip sets
 * realNameRequired and calls checkAuth, which asks the server through AccountTasks.authenticate.
 * If the server says the user is not yet authenticated, the flow may show
 * AuthenticateTipController, then the auth page from AccountControllerProvider with the saved
 * authUrl, and queries the server again when that page reports code 0. Each outcome that is
 * reached ends in ResultListener.onResult, mostly through notifyResult; the tip's re-login button
 * calls it directly with type 2. realNameRequired and authUrl are instance state read by later
 * callbacks, so starting a second check on the same instance changes them for the first.
 */
package com.baidu.game.publish.base.authenticate;

import android.os.Bundle;
import android.widget.Toast;

import com.baidu.game.publish.base.AccountControllerProvider;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.authenticate.data.AuthenticateResult;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.widget.ProgressDialog;

public class AuthenticateFlow {
    
    public static interface ResultListener {
        /**
         * 实名认证结果
         * 
         * @param type 0: success 1: failed 2: re-login
         */
        public void onResult(int type, int errorCode, String errorMsg);
    }

    /**
     * 宿主页面
     */
    private ViewControllerManager host;
    
    /**
     * 是否强制实名认证
     */
    private boolean realNameRequired = true;
    
    /**
     * 结果回调
     */
    private ResultListener callback;
    
    private ProgressDialog loadingDialog;
    
    /**
     * Sent with the server request; requestAuth reads it at call time, so set it before startAuth
     * or startAuthSkipTip.
     */
    public int money = 0;

    private String authUrl;

    public AuthenticateFlow(ViewControllerManager host, ResultListener callback) {
        this.host = host;
        this.callback = callback;
        loadingDialog = new ProgressDialog(host.getActivity());
    }

    private void checkAuth() {
        SdkConstantSetting settings = SdkConstantSetting.getInstance();
        // This shortcut applies only in the required mode; startAuthSkipTip queries the server
        // even when the setting is off.
        if (!settings.isRealNameAuthOpen() && realNameRequired) {
            // 实名认证未开启
            Logger.e("BaiduPublishSDK",
                    "realNameAuthOpen: " + settings.isRealNameAuthOpen());
            notifyResult(true, 0, null);
            return;
        }
        final LoginUser user = LoginService.getInstance().getLoginUser();
        Logger.e("BaiduPublishSDK",
                "LoginUser: " + user);
        // With no logged-in user the result is notifyResult(false, 1, null), which gives type 1
        // under force mode and 0 otherwise.
        if (user != null) {
            requestAuth(user);
            return;
        } else {
            // 用户需要先登录
            notifyResult(false, 1, null);
            return;
        }
    }

    private void requestAuth(final LoginUser user) {
        loadingDialog.showLoading(null);
        // From is "0" in the required mode and "1" otherwise; the callback dismisses the loading
        // dialog first on every path.
        AccountTasks.authenticate(host.getActivity(),
                user.getAccessToken(), realNameRequired ? "0" : "1", money,
                new ResultCallback<AuthenticateResult>() {
            @Override
            public void onCallback(int errorCode, String errorMsg,
                    AuthenticateResult data) {
                loadingDialog.dismissLoading();
                if (errorCode == 0 && data != null) {
                    // Here IsRealNameAuth "0" means not yet authenticated, and the URL is kept in
                    // authUrl for startAuthenticate. Any other value stores the server result
                    // through AppInfo and succeeds, except in skip-tip mode, where an
                    // IsEnterCashier other than "0" reports failure with errorCode 2 and AuthInfo
                    // as the message.
                    if ("0".equals(data.getIsRealNameAuth())) {
                        authUrl = data.getRealNameAuthUrl();
                        showTipOrProceed(realNameRequired, user, data);
                    } else {
                        AppInfo.setAuthenticateState(host.getActivity(),
                                data.getBaiduOauthId(), data.toJson());
                        if (realNameRequired) {
                            notifyResult(true, 0, null);
                        } else {
                            if(data.getIsEnterCashier().equals("0")) {
                                notifyResult(true, 0, null);
                            } else {
                                notifyResult(false, 2, data.getAuthInfo());
                            }
                        }
                    }
                } else {
                    // 实名认证接口访问失败, 可能是网络错误
                    notifyResult(false, errorCode, errorMsg);
                }
            }
        });
    }

    private void showTipOrProceed(boolean mustRealNameCheck, final LoginUser user,
            final AuthenticateResult authResult) {
        // The tip screen appears only in the required mode and when AccountTasks.isAccountTypeOne
        // holds; otherwise the auth page opens directly.
        boolean showTip = AccountTasks.isAccountTypeOne() && mustRealNameCheck;
        if (showTip) {
            AuthenticateTipController viewController = new AuthenticateTipController(host, new AuthenticateTipController.TipListener() {
                    
                @Override
                public void onToAuth() {
                    startAuthenticate(user, authResult);
                }
                
                @Override
                public void onReLogin() {
                    callback.onResult(2, 2, "重新登陆");
                }
            });
            host.showNext(viewController, null);
        } else {
            startAuthenticate(user, authResult);
        }
    }

    private void startAuthenticate(final LoginUser user, AuthenticateResult authResult) {
        // In skip-tip mode a CashierNeedAuthenticate of 0, which is also its value when the server
        // omits it, counts as success without opening the page.
        if (!realNameRequired && authResult.getCashierNeedAuthenticate() == 0) {
            notifyResult(true, 0, null);
        } else {
            BaseAuthenticateController viewController = AccountControllerProvider.getInstance()
                    .getAuthenticateController(host, new BaseAuthenticateController.AuthenticateListener() {
                        @Override
                        public void onAuthenticateResult(int resultCode, String resultDesc) {
                            // Code 0 runs requestAuth again so the server confirms the new state;
                            // if the server still answers "0", the auth page opens again.
                            if (resultCode == 0) {
                                // 认证完成, 重新查询认证状态
                                requestAuth(user);
                            } else {
                                notifyResult(false, resultCode, resultDesc);
                            }
                        }
                    });
            Bundle bundle = new Bundle();
            bundle.putString(AuthenticateController.KEY_AUTH_URL, authUrl);
            host.showNext(viewController, bundle);
        }
    }

    /**
     * 回调结果: 强制实名认证模式下失败为 1, 否则为 0
     */
    private void notifyResult(boolean success, int errorCode, String errorMsg) {
        // The callback type depends only on success and the server force flag: a failure with
        // force on gives type 1, and any success, or a failure with force off, gives 0. The toast
        // also needs the required mode, so a skip-tip failure under force gets type 1 but no
        // toast.
        boolean forceCheck = SdkConstantSetting.getInstance().isRealNameAuthForce();
        if (!success && forceCheck && realNameRequired) {
            // 实名认证检测失败, 强制实名认证模式
            Toast.makeText(host.getActivity(), "实名认证失败，退出登录", Toast.LENGTH_LONG).show();
        }
        callback.onResult(!success && forceCheck ? 1 : 0, errorCode, errorMsg);
    }

    public void startAuth() {
        // With login-time checks off, startAuth succeeds at once and leaves realNameRequired and
        // the server untouched.
        if (!SdkConstantSetting.getInstance().isRealNameAuthCheckWayLogin()) {
            // 登录时不检查实名认证
            notifyResult(true, 0, null);
            return;
        }
        realNameRequired = true;
        checkAuth();
    }
    
    public void startAuthSkipTip() {
        realNameRequired = false;
        checkAuth();
    }

}
