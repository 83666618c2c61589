/*
 * Runs a third-party sign-in and checks the resulting account through AccountTasks.checkAccount.
 * startLogin shows a loading state and attaches a listener to the LoginChannel. On an AuthResult,
 * the listener serializes it and sends it to the server, whose reply arrives in loginCallback.
 * That callback hides the loading state, branches on errCode and always reports to UnionReporter
 * afterwards. Failure or cancel on the third-party side finishes the activity directly with -1001
 * or -1002. loginType must be set through setLoginType before startLogin, since every message and
 * tag uses it.
 */
package com.baidu.game.publish.base.account.login;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.AccountForbiddenDialog;
import com.baidu.game.publish.base.account.LoginChannel;
import com.baidu.game.publish.base.account.LoginListener;
import com.baidu.game.publish.base.account.third.AuthResult;
import com.baidu.game.publish.base.account.m.ThirdPartyController;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.RetryScheduler;
import com.baidu.game.publish.base.union.UnionReporter;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.StringUtils;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.baidu.game.publish.base.widget.swipecaptchaview.SwipeCaptchaDialog;

import org.json.JSONObject;

public class ThirdPartyChangeBindHandler {

    /**
     * Label for toasts, performance tags and union reports. It stays null until setLoginType, and
     * would then be printed as "null".
     */
    private String loginType;

    private static final String TAG = "b";

    /**
     * Controller given to the constructor. It supplies context and activity, and receives loading,
     * step and result calls.
     */
    private ThirdPartyController view;

    /**
     * Stored only after the null-channel check passes. It receives the server reply on errCode 0;
     * when absent, success finishes the activity with code 0.
     */
    private ResultCallback<Object> callback;

    public ThirdPartyChangeBindHandler(ThirdPartyController view) {
        this.view = view;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    /**
     * A null channel shows an error toast, logs and returns, so neither callback nor the loading
     * state changes.
     */
    public void startLogin(LoginChannel loginChannel, final int mode, ResultCallback<Object> callback) {
        if (loginChannel == null) {
            ToastUtil.showError(view.getContext(), loginType + "登录初始化失败");
            Logger.error(TAG, "ThirdLogin Client init failed! Please check your option");
            return;
        }
        this.callback = callback;
        // The loading state stays visible until the error or cancel handler runs, or loginCallback
        // gets the server reply.
        view.loadStatusShow(ResourceUtils.getIdentifier(view.getContext(), "bdp_dialog_loading_bind"));
        loginChannel.attach(new LoginListener() {
            @Override
            public void onAccountResult(LoginChannel.LoginPlatform loginPlatform, AuthResult authResult) {
                Logger.info(TAG, loginPlatform.name() + "login success:" + authResult.toString());

                // The whole AuthResult is serialized with StringUtils.toJson rather than picking
                // out single fields.
                String tpInfo = StringUtils.toJson(authResult);
                // loginCallback, not the caller's callback, receives the reply, so loading cleanup
                // and error handling happen first.
                AccountTasks.checkAccount(view.getContext(), loginType, tpInfo, loginCallback);
            }

            @Override
            public void onAccountError(LoginChannel.LoginPlatform loginPlatform, String error) {
                Logger.info(TAG, loginPlatform.name() + "login failed:" + error);
                view.loadStatusHide();
                // -1001 with the bdp_passport_login_failed string ends the flow without any server
                // call.
                view.setFinishActivityCallbackResult(
                        -1001,
                        view.getContext().getString(ResourceUtils.getIdentifier(view.getContext(),
                                "bdp_passport_login_failed")),
                        null);
                // Tag 102 gets stage "login" and code -1; the cancel path below sends code 0.
                RetryScheduler.send(view.getContext(), PerformanceTag.create(102)
                        .setErrorInfo("login", loginType, String.valueOf(-1), error));
            }

            @Override
            public void onAccountCancel(LoginChannel.LoginPlatform loginPlatform, String error) {
                Logger.info(TAG, loginPlatform.name() + "login cancel:" + error);
                view.loadStatusHide();
                // Cancel finishes with -1002 and the bdp_passport_login_cancel string.
                view.setFinishActivityCallbackResult(
                        -1002,
                        view.getContext().getString(ResourceUtils.getIdentifier(view.getContext(),
                                "bdp_passport_login_cancel")),
                        null);
                RetryScheduler.send(view.getContext(), PerformanceTag.create(102)
                        .setErrorInfo("login", loginType, String.valueOf(0), error));
            }
        });
    }

    /**
     * Server-reply handler. Each branch first hides the loading state, and every errCode ends in
     * the union report. Because it is an instance field, captchaListener is read only at call
     * time.
     */
    private ResultCallback loginCallback = new ResultCallback<Object>() {
        @Override
        public void onCallback(int errCode, String msg, Object data) {
            view.loadStatusHide();
            if (errCode == 0) {
                // Two analytics events fire for every success, before the callback check.
                MtjAnalytics.getInstance(view.getActivity()).trackEvent("login_success");
                MtjAnalytics.getInstance(view.getActivity()).trackEvent("login_phone_verify_suc");
                if (callback != null) {
                    callback.onCallback(errCode, msg, data);
                } else {
                    view.setFinishActivityCallbackResult(0,
                            view.getContext().getString(ResourceUtils.getIdentifier(view.getContext(),
                                    "bdp_passport_login")),
                            null);
                }
            } else if (errCode == 80001) {
                // 80001 shows the message only; no performance tag is sent.
                ToastUtil.show(view.getContext(), msg);
            } else if (errCode == 95) {
                // The forbidden dialog gets an empty action, so dismissing it does nothing further
                // here.
                AccountForbiddenDialog.show(view.getActivity(), msg, () -> {
                });
            } else if (errCode == 80031) {
                ToastUtil.show(view.getContext(), msg);
                if (data instanceof JSONObject) {
                    try {
                        SwipeCaptchaDialog captchaView = new SwipeCaptchaDialog(view.getActivity());
                        JSONObject dataObject = (JSONObject) data;
                        // A missing or non-numeric riskLevel makes parseInt throw. The catch
                        // prints the trace and no captcha shows after the toast.
                        int riskLevel = Integer.parseInt(JsonUtils.optString(dataObject, "riskLevel"));
                        captchaView.captchaUrl = JsonUtils.optString(dataObject, "riskVerifyimg");
                        captchaView.listener = captchaListener;
                        // Risk level 2 asks for the swipe captcha
                        if (captchaView.captchaUrl != null && riskLevel == 2) {
                            // For example, riskLevel "2" with a riskVerifyimg value shows the
                            // dialog, while riskLevel "3" leaves just the toast.
                            captchaView.show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                ToastUtil.show(view.getContext(), msg);
                // Remaining non-zero codes are tagged as stage "login_verify" with code -1 and the
                // message.
                RetryScheduler.send(view.getContext(), PerformanceTag.create(102)
                        .setErrorInfo("login_verify", loginType, String.valueOf(-1), msg));
            }
            // Reached for every errCode, success included.
            UnionReporter.getInstance().reportLogin(view.getActivity(), loginType, data, errCode);
        }
    };
    /**
     * Maps captcha outcomes to view steps: pass sends 1, retry sends 2.
     */
    private SwipeCaptchaDialog.CaptchaListener captchaListener = new SwipeCaptchaDialog.CaptchaListener() {
        @Override
        public void onPass() {
            view.onStep(1);
        }

        @Override
        public void onRetry() {
            view.onStep(2);
        }
    };
}
