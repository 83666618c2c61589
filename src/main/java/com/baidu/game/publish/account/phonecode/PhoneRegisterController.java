/*
 * Shows the six-digit code entry screen for the phone number passed in its arguments and checks
 * that code with the server before moving on to ChangeBindNewPhoneController. Sending the SMS and
 * checking the code both go through AccountTasks.verifyCode with the tel type: 100 for sending,
 * 200 for checking. The result of the check is handled by bindCallback. A SendCodeCountdown,
 * started on view creation and after each successful send, keeps the resend link disabled while it
 * runs. Failed checks show the server message and, depending on the code, also clear the digits,
 * show a forbidden-account dialog or open a swipe captcha.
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

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.AccountForbiddenDialog;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.account.Callback;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Countdown;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.baidu.game.publish.base.widget.swipecaptchaview.SwipeCaptchaDialog;
import com.baidu.game.publish.widget.PhoneCodeLayout;

import org.json.JSONObject;

public class PhoneRegisterController extends BaseViewController {

    /**
     * Assigned in onCreateView; bindCallback and verifyPhone dereference it, so they rely on the
     * view having been created first.
     */
    private PhoneRegisterController self;
    /**
     * When false, onBackPressed reports the back key as handled and the screen stays.
     */
    public boolean backEnabled = true;

    private LinearLayout backButton;
    private Button submitButton;
    private TextView sendCodeView;
    private PhoneCodeLayout phoneCodeLayout;

    private String phoneCode;
    private String phoneNum;
    private String areaCode;

    public PhoneRegisterController(ViewControllerManager manager) {
        super(manager);
    }

    /**
     * Updates the resend link of the controller it holds: disabled on start, counting label per
     * tick, re-enabled with the plain resend text on stop.
     */
    private static class SendCodeCountdown extends Countdown<PhoneRegisterController> {
        public SendCodeCountdown(PhoneRegisterController controller) {
            super(controller);
        }

        @Override
        protected void onStart(PhoneRegisterController controller) {
            controller.sendCodeView.setEnabled(false);
        }

        @Override
        protected void onTick(PhoneRegisterController controller, int tick) {
            // The label shows 60 minus the tick, e.g. 42 at tick 18; from tick 60 on, or when the
            // activity is finishing, stop() hands control to onStop.
            if (tick >= 60 || controller.getActivity().isFinishing()) {
                stop();
            } else {
                controller.sendCodeView.setText(controller.getContext().getString(
                        ResourceUtils.getStringId(controller.getContext(), "bdp_send_again_format"),
                        60 - tick));
            }
        }

        @Override
        protected void onStop(PhoneRegisterController controller) {
            controller.sendCodeView.setText(ResourceUtils.getStringId(controller.getContext(), "bdp_send_again"));
            controller.sendCodeView.setEnabled(true);
        }
    }

    /**
     * Hides loading first so every branch below leaves the screen interactive.
     */
    private ResultCallback bindCallback = new ResultCallback<Object>() {
        @Override
        public void onCallback(final int code, String msg, Object data) {
            self.loadStatusHide();
            if (code == 0) {
                Bundle args = new Bundle();
                args.putString("phoneNum", phoneNum);
                args.putString("phoneAreaCode", areaCode);
                // On code 0 the verified number and area code are handed to
                // ChangeBindNewPhoneController, and this screen is left off the back stack.
                ChangeBindNewPhoneController controller = new ChangeBindNewPhoneController(getViewControllerManager());
                showNextWithoutStackFromController(controller, args);
            } else if (code == 80001) {
                ToastUtil.showMessage(self.getContext(), msg);
                // Clears all entered digits after the code-80001 toast so the next submit starts
                // from an empty field.
                phoneCodeLayout.clearCodes();
            }  else if (code == 95){
                // The dialog's onDone does nothing, so closing it simply leaves this screen as it
                // is.
                AccountForbiddenDialog.show(self.getActivity(), msg, new Callback(){
                    @Override
                    public void onDone() {
                    }
                });
            } else if (code == 80031) {
                // The message is shown first; the captcha below is only attempted when data is a
                // JSONObject.
                ToastUtil.showMessage(self.getContext(), msg);
                if (data instanceof JSONObject) {
                    SwipeCaptchaDialog captchaDialog = null;

                    try {
                        JSONObject resultJson = (JSONObject) data;
                        captchaDialog =  new SwipeCaptchaDialog(getActivity());

                        // Integer.parseInt throws for a missing or non-numeric riskLevel; the
                        // catch prints the trace and no captcha is shown.
                        int riskLevel = Integer.parseInt(JsonUtils.optString(resultJson,"riskLevel"));
                        captchaDialog.captchaUrl = JsonUtils.optString(resultJson, "riskVerifyimg");
                        // Only risk level 2 with a non-null image URL opens the dialog; other
                        // levels end after the toast.
                        if (captchaDialog.captchaUrl != null && riskLevel == 2)  {
                            captchaDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ToastUtil.showMessage(self.getContext(),msg);
            }
        }
    };

    @Override
    protected View onCreateView(Activity activity) {
        self = this;
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "bdp_view_controller_phone_code"), null);
        phoneCodeLayout = (PhoneCodeLayout) view.findViewById(ResourceUtils.getId(activity, "pc_phone_code"));
        sendCodeView = (TextView) view.findViewById(ResourceUtils.getId(activity, "tv_send_code"));
        submitButton = (Button) view.findViewById(ResourceUtils.getId(activity, "btn_submit"));
        backButton = (LinearLayout) view.findViewById(ResourceUtils.getId(activity, "iv_back"));
        // The arguments must carry phoneNum and phoneAreaCode; both are sent with each request and
        // passed on after success.
        Bundle bundle = getBundle();
        phoneNum = bundle.getString("phoneNum");
        areaCode = bundle.getString("phoneAreaCode");
        // The same layout is used for binding, and the submit label is set here rather than in the
        // layout.
        submitButton.setText(ResourceUtils.getStringId(getActivity(), "bdp_connect_upper"));

        // Started before the view is returned, so the resend link begins disabled.
        final Countdown countdown = new SendCodeCountdown(this);
        countdown.start();

        return view;
    }

    @Override
    protected void onInitView(final Activity activity, View contentView) {
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCodeValid shows its own toast when it fails, so nothing else is needed on that
                // path.
                if (isCodeValid()) {
                    phoneCode = phoneCodeLayout.getPhoneCode();
                    verifyPhone(phoneNum, phoneCodeLayout.getPhoneCode());
                }
            }
        });

        sendCodeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the number and area code from the arguments for every resend.
                sendCode(v.getContext(), phoneNum, areaCode);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevious(null);
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        if (backEnabled)
            return super.onBackPressed();
        else
            return true;
    }

    /**
     * Empty phone or code ends with a toast before loading is shown; only a complete pair reaches
     * the server.
     */
    private void verifyPhone(String phone, String code) {
        Context context = getContext();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showMessageRes(context, ResourceUtils.getStringId(context, "bdp_error_empty_phone_no"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showMessageRes(context, ResourceUtils.getStringId(context, "bdp_error_empty_verifycode"));
            return;
        }


        self.loadStatusShow(ResourceUtils.getStringId(self.getContext(),"bdp_dialog_loading_bind"));
        // Phone 555, code 123456 and area 86 produce {"mobileNo":"555","code":"123456","cc":"86"};
        // the area code is read from the field.
        String accountInfo = "{\"mobileNo\":\"" + phone + "\",\"code\":\"" + code + "\",\"cc\":\"" + areaCode
                + "\"}";

        // Type 200 marks this as the code check, in contrast to the 100 used when sending.
        AccountTasks.verifyCode(self.getContext(),
                200, "tel", accountInfo,
                bindCallback);

    }

    private void sendCode(Context context, String phone, String countryCode) {
        loadStatusShow(null);
        // Carries no code, only the number and country code, e.g. {"mobileNo":"555","cc":"86"}.
        String accountInfo = "{\"mobileNo\":\"" + phone + "\",\"cc\":\"" + countryCode
                + "\"}";
        AccountTasks.verifyCode(
                context, 100, "tel", accountInfo,
                new ResultCallback<Void>() {
                    public void onCallback(int code, String msg, Void data) {
                        // Logs the code, message and data joined by "+" before any branching,
                        // whatever the outcome.
                        Logger.e("UniSDK", code + "+" + msg + "+" + data);
                        loadStatusHide();
                        if (code == 0) {
                            // A successful send restarts the countdown, disabling the link again;
                            // a failure shows the server message and leaves the link as it was.
                            new SendCodeCountdown(PhoneRegisterController.this).start();
                        } else {
                            ToastUtil.showMessage(getContext(), msg);
                        }

                    }
                });
    }

    private boolean isCodeValid() {
        String code = phoneCodeLayout.getPhoneCode();
        // Exactly six characters pass; an empty value or "12345" shows the error toast and returns
        // false.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            ToastUtil.showMessageRes(getContext(), ResourceUtils.getStringId(getContext(),"bdp_plz_enter_right_code"));
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int resultCode, Intent data) {
        super.onActivityResult(resultCode, data);
    }

}
