/*
 * Drives the screen where the user types a six-digit SMS code, either to log in by phone or to
 * bind a phone to the account. onCreateView reads the phone number, area code and option from the
 * bundle, and option "4" selects binding. It also starts the resend countdown right away.
 * Submitting checks the code, then sends either an AccountTasks.login or an
 * AccountTasks.modifyAccount bind. The two result callbacks share the same error handling, and for
 * code 80031 they open a swipe captcha whose listeners repeat the same request with a mode flag of
 * 1 or 2.
 */
package com.baidu.game.publish.account.phonecode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.account.AccountForbiddenDialog;
import com.baidu.game.publish.base.account.Callback;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.utils.Countdown;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.baidu.game.publish.base.widget.swipecaptchaview.SwipeCaptchaDialog;
import com.baidu.game.publish.widget.PhoneCodeLayout;

import org.json.JSONObject;

public class PhoneVerifyController extends BaseViewController {

    /**
     * Points at this same instance once onCreateView has run; the callbacks and captcha listeners
     * reach context and loading state through it, so it is null before the view is created.
     */
    private PhoneVerifyController controller;
    /**
     * When false, onBackPressed reports the key as handled without passing it to the base
     * controller, so back does nothing.
     */
    public boolean backPressEnabled = true;
    private PhoneCodeLayout phoneCodeLayout; // 手机验证码输入框布局
    private TextView sendCodeText; // 发送验证码
    private Button submitButton; // 提交验证码，登录或绑定
    /**
     * Holds the code captured at submit time, so the captcha listeners can repeat the request with
     * the same code after the dialog closes, even if the input boxes have changed since.
     */
    private String verifyCode = "";
    private LinearLayout backLayout;
    /**
     * Filled from the "phoneAreaCode" bundle entry; sent as "cc" in every request and passed on to
     * the bind-success screen.
     */
    private String areaCode;
    private String phoneNumber;
    private String loginOption; // 4：绑定手机，其他：登录


    public PhoneVerifyController(ViewControllerManager vcManager) {
        super(vcManager);
    }

    /**
     * 手机验证码登陆
     */
    private void loginWithPhoneCode(String phoneNo, String verifyCode) {
        // Both checks return before the loading indicator is shown, so an empty number or code
        // only produces a toast and no request.
        Context context = getContext();
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtil.showToast(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToast(context, ResourceUtils.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }

        // The loading state shown here is hidden by telLoginCallback on every result code.
        controller.loadStatusShow(ResourceUtils.getStringId(controller.getContext(), "bdp_dialog_loading_login"));
        // Values go into the JSON text exactly as given; for example number 5551234, area 1 and
        // code 123456 give {"mobileNo":"5551234","cc":"1","code":"123456"}.
        String param = "{\"mobileNo\":\"" + phoneNo + "\",\"cc\":\"" + this.areaCode + "\",\"code\":\"" + verifyCode + "\"}";
        AccountTasks.login(controller.getContext(), "tel", param, telLoginCallback);
    }

    /**
     * Same empty checks as the login path, but the bind goes through AccountTasks.modifyAccount
     * with separate arguments and reports to bindCallback.
     */
    private void bindPhone(String phoneNo, String verifyCode) {
        Context context = getContext();
        if (TextUtils.isEmpty(phoneNo)) {
            ToastUtil.showToast(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }

        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtil.showToast(context, ResourceUtils.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }

        controller.loadStatusShow(ResourceUtils.getStringId(controller.getContext(), "bdp_dialog_loading_bind"));
        AccountTasks.modifyAccount(controller.getContext(), this.areaCode, phoneNo, verifyCode, bindCallback);
    }

    /**
     * 发送短信验证码
     */
    private void sendVerifyCode(Context context, String phoneNo, String flag) {
        // The send request uses AccountTasks.sendSmsCode with a null fourth argument, and the
        // callback hides the loading state on every result.
        loadStatusShow(null);

        AccountTasks.sendSmsCode(context, this.areaCode, phoneNo, null, new ResultCallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultMsg, Void data) {
                Logger.logWtfTagged("UniSDK", resultCode + "+" + resultMsg + "+" + data);
                loadStatusHide();
                if (resultCode == 0) {

                    // A new countdown starts only on success, which disables the send link again;
                    // on failure the server message is shown and the link keeps its current state.
                    Countdown<PhoneVerifyController> countdownTask = new SendCodeCountdown(PhoneVerifyController.this);
                    countdownTask.start(); // 开始执行定时任务

                } else {
                    ToastUtil.showToast(getContext(), resultMsg);
                }
            }

        });
    }

    /**
     * The code must be exactly 6 characters; a 5-character or empty code shows the "enter right
     * code" toast and returns false.
     */
    private boolean isPhoneCodeValid() {
        String code = phoneCodeLayout.getPhoneCode();
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            ToastUtil.showToast(getContext(), ResourceUtils.getStringId(this.getContext(), "bdp_plz_enter_right_code"));
            return false;
        }
        return true;
    }

    @Override
    protected View onCreateView(Activity context) {
        // Set here, not in the constructor, so every callback built later in this class can use
        // it.
        controller = this;
        View view = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "bdp_vc_account_login_select_next"), null);

        phoneCodeLayout = (PhoneCodeLayout) view.findViewById(ResourceUtils.getViewId(context, "pc_phone_code"));
        sendCodeText = (TextView) view.findViewById(ResourceUtils.getViewId(context, "tv_send_code"));
        submitButton = (Button) view.findViewById(ResourceUtils.getViewId(context, "btn_submit"));
        backLayout = (LinearLayout) view.findViewById(ResourceUtils.getViewId(context, "iv_back"));
        Bundle bundle = getBundle();

        // A missing bundle key gives null; a null option is not "4", so it falls through to the
        // login path.
        this.phoneNumber = bundle.getString("phoneNum");
        this.areaCode = bundle.getString("phoneAreaCode");
        this.loginOption = bundle.getString("option");
        if ("4".equals(loginOption)) {
            submitButton.setText(ResourceUtils.getStringId(getActivity(), "bdp_connect_upper"));
        } else {
            submitButton.setText(ResourceUtils.getStringId(getActivity(), "bdp_login_btn_upper"));
        }
        // Started as soon as the view is built, so the send link is disabled until the countdown
        // finishes.
        Countdown<PhoneVerifyController> countdownTask = new SendCodeCountdown(this);
        countdownTask.start(); // 开始执行定时任务

        return view;
    }

    @Override
    protected void onInitView(Activity context, View contentView) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isPhoneCodeValid()) {
                    // Saved before the request so a later captcha pass or retry reuses exactly
                    // this code.
                    verifyCode = phoneCodeLayout.getPhoneCode();

                    if ("4".equals(loginOption)) {
                        bindPhone(phoneNumber, phoneCodeLayout.getPhoneCode());
                    } else {
                        loginWithPhoneCode(phoneNumber, phoneCodeLayout.getPhoneCode());
                    }
                }
            }
        });

        sendCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loginOption is passed as the flag, but the request itself never depends on it.
                sendVerifyCode(v.getContext(), phoneNumber, loginOption);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back row returns to the previous controller, and it ignores
                // backPressEnabled.
                showPrevious(null);
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        if (backPressEnabled) {
            return super.onBackPressed();
        } else {
            return true;
        }
    }

    /**
     * Static, and it is handed the controller as a parameter in each callback, so it reaches the
     * view through that target rather than as an inner class.
     */
    private static class SendCodeCountdown extends Countdown<PhoneVerifyController> {

        public SendCodeCountdown(PhoneVerifyController target) {
            super(target);
        }

        @Override
        protected void onStart(PhoneVerifyController target) {
            target.sendCodeText.setEnabled(false);
        }

        @Override
        protected void onTick(PhoneVerifyController target, int secondsUntilFinished) {
            // Values below 60 show the remaining wait as 60 minus the value; for example 15 shows
            // 45. Any value of 60 or more stops the countdown.
            if (secondsUntilFinished < 60) {
                // Stops ticking once the host activity is finishing, so no text is set on a screen
                // that is closing.
                if (target.getActivity().isFinishing()) {
                    stop();
                } else {
                    target.sendCodeText.setText(target.getContext().getString(
                            ResourceUtils.getStringId(target.getContext(), "bdp_send_again_format"), 60 - secondsUntilFinished));
                }
            } else {
                stop();
            }
        }

        @Override
        protected void onStop(PhoneVerifyController target) {
            // Restores the resend label and enables the link again.
            target.sendCodeText.setText(ResourceUtils.getStringId(target.getContext(),
                    "bdp_send_again"));
            target.sendCodeText.setEnabled(true);
        }
    }

    /**
     * Handles the phone-login result: 0 finishes the activity with a success message, 80001 clears
     * the input for another try, 95 shows the forbidden dialog, 80031 may open the captcha, and
     * any other code shows the server text.
     */
    private ResultCallback telLoginCallback = new ResultCallback<Object>() {
        @Override
        public void onCallback(int resultCode,
                               String resultInfo, Object object) {
            controller.loadStatusHide();
            if (resultCode == 0) {
                // 登录成功
                controller.setFinishActivityCallbackResult(0,
                        controller.getContext().getString(ResourceUtils.getStringId(controller.getContext(), "bdp_phone_login")), null);
            } else if (resultCode == 80001) {
                // 验证码错误，进行重试
                Context context = controller.getContext();
                ToastUtil.showToast(context, resultInfo);
                // Clears the entered digits but keeps verifyCode, so a captcha pass started after
                // this still sends the earlier code.
                phoneCodeLayout.clearCodes();
            } else if (resultCode == 95) {
                // Shows the server text in the account-forbidden dialog, whose done callback does
                // nothing.
                AccountForbiddenDialog.show(controller.getActivity(), resultInfo, new Callback() {
                    @Override
                    public void onDone() {

                    }
                });
            } else if (resultCode == 80031) {
                ToastUtil.showToast(controller.getContext(), resultInfo);
                if (object instanceof JSONObject) {
                    try {
                        SwipeCaptchaDialog dialog = new SwipeCaptchaDialog(getActivity());
                        // A missing or non-numeric riskLevel makes parseInt throw; the catch below
                        // swallows it, so only the toast above is shown.
                        int riskLevel = Integer.parseInt(JsonUtils.optString((JSONObject) object, "riskLevel"));
                        dialog.captchaUrl = JsonUtils.optString((JSONObject) object, "riskVerifyimg");
                        dialog.listener = telCaptchaListener;
                        // 图片不为 null，且 riskLevel 为 2，才需要验证
                        if (dialog.captchaUrl != null && riskLevel == 2) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 登录失败，直接显示失败错误信息
                ToastUtil.showToast(controller.getContext(), resultInfo);
            }
        }

    };

    /**
     * Uses the same result codes as telLoginCallback, but on success it opens
     * BindPhoneSuccessController with the phone number and area code instead of finishing.
     */
    private ResultCallback bindCallback = new ResultCallback<Object>() {
        @Override
        public void onCallback(int resultCode,
                               String resultInfo, Object object) {
            controller.loadStatusHide();
            if (resultCode == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("phoneNum", phoneNumber);
                bundle.putString("phoneAreaCode", areaCode);

                BindPhoneSuccessController next = new BindPhoneSuccessController(getViewControllerManager());
                // The success screen is shown through showNextWithoutStackFromController, using
                // the bundle built above.
                showNextWithoutStackFromController(next, bundle);
            } else if (resultCode == 80001) {
                // 验证码错误，进行重试
                Context context = controller.getContext();
                ToastUtil.showToast(context, resultInfo);
                phoneCodeLayout.clearCodes();
            } else if (resultCode == 95) {
                AccountForbiddenDialog.show(controller.getActivity(), resultInfo, new Callback() {
                    @Override
                    public void onDone() {

                    }
                });
            } else if (resultCode == 80031) {
                ToastUtil.showToast(controller.getContext(), resultInfo);
                if (object instanceof JSONObject) {
                    try {
                        SwipeCaptchaDialog dialog = new SwipeCaptchaDialog(getActivity());
                        // For example riskLevel "2" with an image URL opens the captcha, "1"
                        // leaves only the toast, and an unparsable value is caught below.
                        int riskLevel = Integer.parseInt(JsonUtils.optString((JSONObject) object, "riskLevel"));
                        dialog.captchaUrl = JsonUtils.optString((JSONObject) object, "riskVerifyimg");
                        dialog.listener = bindCaptchaListener;
                        // 图片不为 null，且 riskLevel 为 2，才需要验证
                        if (dialog.captchaUrl != null && riskLevel == 2) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // 失败，直接显示错误信息
                ToastUtil.showToast(controller.getContext(), resultInfo);
            }
        }

    };

    /**
     * Repeats the phone login with the stored number, area code and code: mode 1 after a passed
     * swipe, mode 2 when the user asks to retry.
     */
    private SwipeCaptchaDialog.CaptchaListener telCaptchaListener = new SwipeCaptchaDialog.CaptchaListener() {
        @Override
        public void onPass() {
            String param = "{\"mobileNo\":\"" + phoneNumber + "\",\"cc\":\"" + PhoneVerifyController.this.areaCode + "\",\"code\":\"" + verifyCode + "\"}";
            AccountTasks.loginWithMode(controller.getContext(), "tel", param, 1, telLoginCallback);
        }

        @Override
        public void onRetry() {
            String param = "{\"mobileNo\":\"" + phoneNumber
                    + "\",\"cc\":\"" + PhoneVerifyController.this.areaCode
                    + "\",\"code\":\"" + verifyCode + "\"}";
            AccountTasks.loginWithMode(controller.getContext(), "tel", param, 2, telLoginCallback);
        }
    };

    /**
     * Repeats the bind through modifyAccountWithFlag with the stored values, flag 1 on pass and 2
     * on retry.
     */
    private SwipeCaptchaDialog.CaptchaListener bindCaptchaListener = new SwipeCaptchaDialog.CaptchaListener() {
        @Override
        public void onPass() {
            AccountTasks.modifyAccountWithFlag(controller.getContext(), PhoneVerifyController.this.areaCode, phoneNumber, verifyCode, 1, bindCallback);
        }

        @Override
        public void onRetry() {

            AccountTasks.modifyAccountWithFlag(controller.getContext(), PhoneVerifyController.this.areaCode, phoneNumber, verifyCode, 2, bindCallback);
        }
    };

    @Override
    protected void onActivityResult(int resultCode, Intent data) {
        // Only forwards to the base controller; the screen does no result handling of its own.
        super.onActivityResult(resultCode, data);
    }
}
