/*
 * Shows a waiting screen that resumes a saved login after a three-second grace period, during
 * which the user can tap the change-account button to go to the login selection screen instead.
 * onLoginSuccess and canAutoLogin both label the screen by token type, post a delayed task guarded
 * by autoLoginHandled, and start a background dot animation that stops once that flag becomes
 * true. Whichever of the delayed task or the button sets the flag first wins, and the other
 * becomes a no-op. Network results pass through AutoLoginDelayedCallback, and onDestory removes
 * a delayed task that has not yet run and cancels any pending loginTask.
 */
package com.baidu.game.publish.account.phonecode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.account.AccountForbiddenDialog;
import com.baidu.game.publish.base.account.AccountLogin;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.account.m.AccountController;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.baidu.game.publish.base.widget.AlertDialogView;

public class AutoLoginViewController extends AccountController {

    private LinearLayout accountLayout;
    private TextView loginTypeText;
    private TextView loggingInText;
    private TextView loggingDotsText;
    private View changeAccountButton;
    private View autoLoginBody;
    /**
     * Runs the delayed tasks of onLoginSuccess and canAutoLogin, so onDestory can remove them.
     */
    private final Handler delayHandler = new Handler(Looper.getMainLooper());

    public AutoLoginViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Caches the views that the visibility and label methods below rely on; those methods
        // dereference these fields, so this must run before any of them.
        View parentView = LayoutInflater.from(activity)
                .inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_account_login_auto_impl"), null);
        accountLayout = (LinearLayout) parentView.findViewById(
                ResourceUtils.getViewId(activity, "lin_account"));
        loginTypeText = (TextView) parentView.findViewById(
                ResourceUtils.getViewId(activity, "txt_login_type"));
        loggingInText = (TextView) parentView.findViewById(
                ResourceUtils.getViewId(activity, "txt_now_logining"));
        loggingDotsText = (TextView) parentView.findViewById(ResourceUtils.getViewId(activity,
                "txt_now_logining_point"));
        changeAccountButton = parentView.findViewById(ResourceUtils.getViewId(activity,
                "btn_change_account"));
        autoLoginBody = parentView.findViewById(ResourceUtils.getViewId(activity, "auto_login_body"));
        return parentView;
    }

    @Override
    protected void onInitView(Activity activity, View anchorView) {
    }

    @Override
    public void startAutoLogin() {
        // Loading state: INVISIBLE keeps the account row's space so the layout does not jump while
        // it is hidden.
        autoLoginBody.setVisibility(View.VISIBLE);
        changeAccountButton.setVisibility(View.GONE);
        accountLayout.setVisibility(View.INVISIBLE);
        loggingInText.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_loading"));
    }

    /**
     * Only changes visibility and text, showing the account row and the change-account button so
     * the user can still switch during the delay; loginTask itself is cancelled by
     * cancelLoginRequest.
     */
    public void showSwitchableState() {
        autoLoginBody.setVisibility(View.VISIBLE);
        changeAccountButton.setVisibility(View.VISIBLE);
        accountLayout.setVisibility(View.VISIBLE);
        loggingInText.setText(ResourceUtils.getStringId(getContext(), "bdp_account_autologin_now_logining"));
    }

    @Override
    public void onLoginSuccess(final Passport passport) {
        // Maps result codes: 0 reports success and closes the flow, 95 shows
        // AccountForbiddenDialog whose action goes to login selection, 80030 shows
        // showForbiddenDialog for this account, and any other code falls back through
        // stopAutoLogin and toasts the server message or a generic failure string.
        final AutoLoginDelayedCallback callback = new AutoLoginDelayedCallback() {
            @Override
            protected void onResult(final int code, final String msg, final Object params) {
                if (code == 0) {
                    MtjAnalytics.getInstance(getActivity()).trackEvent("bd_sdk_auto_login_start");
                    setFinishActivityCallbackResult(code, msg, null);

                } else if (code == 95) {
                    AccountForbiddenDialog.show(getActivity(), msg, () -> showLoginSelect());
                } else if (code == 80030) {
                    showForbiddenDialog(getActivity(), passport.getAccount());
                } else {
                    stopAutoLogin();
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.show(getContext(),
                                ResourceUtils.getStringId(getContext(), "bdp_account_autologin_fail"));
                    } else {
                        ToastUtil.show(getContext(), msg);
                    }
                }
            }
        };

        // Shows the switchable countdown state before the delayed login begins.
        showSwitchableState();

        // Telephone is the default label, kept when the token type is null and used for any
        // unlisted type; a guest passport overrides every token type below.
        int tipResId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_tel");
        String autoLoginTokenType = passport.getToken().getExtra();
        if (autoLoginTokenType != null) {
            switch (autoLoginTokenType) {
                case "facebook":
                    tipResId = ResourceUtils.getStringId(getContext(),
                            "bdp_account_autologin_type_facebook");
                    break;
                case "google":
                    tipResId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_google");
                    break;
                case "line":
                    tipResId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_line");
                    break;
                case "twitter":
                    tipResId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_twitter");
                    break;
                default:
                    tipResId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_tel");
                    break;
            }
        }
        if (passport.isGuest()) {
            tipResId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_guest");
        }
        // A zero id is skipped so setText is never called with it, leaving the layout's own text.
        if (tipResId != 0) {
            loginTypeText.setText(tipResId);
        }

        // Reset before the delayed task runs so a flag left true by an earlier run cannot suppress
        // this one.
        autoLoginHandled = false;
        // After 3000 ms, unless the user already switched, starts the request: guests use
        // tokenLogin with no login name, others autoLogin with their login name; the task is kept
        // in loginTask so onDestory can cancel it.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoLoginHandled) {
                    return;
                }
                // Setting the flag here also ends the dot animation on its next loop iteration.
                autoLoginHandled = true;
                if (passport.isGuest()) {
                    loginTask = AccountTasks.tokenLogin(getContext(), null, passport.getToken(),
                            callback::dispatchResult);
                } else {
                    loginTask = AccountTasks.autoLogin(getContext(), passport.getLoginName(),
                            passport.getToken(), callback::dispatchResult);

                }
            }
        }, 3000L);

        changeAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手动切换账号
                SdkConstantSetting.getInstance().setSupportGuest("0");
                // Stores "0" as the support-guest value before navigating, then sets the flag so
                // the pending delayed login and the dot animation both stop.
                showLoginSelect();
                autoLoginHandled = true;
            }
        });

        startLoadingDots();
    }

    /**
     * Both buttons dismiss the dialog and continue to login selection; the positive one first
     * opens a support page through an ACTION_VIEW intent. The message is formatted with the
     * account name.
     */
    public void showForbiddenDialog(Context context, String account) {
        AlertDialogView dialog = new AlertDialogView(context);
        dialog.setMessage(ResourceUtils.getFormattedString(context, "bdp_account_forbidden",
                new Object[]{account}));
        dialog.setNegativeButton(ResourceUtils.getString(context, "bdp_account_forbidden_cancle"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                        showLoginSelect();
                    }
                });
        dialog.setPositiveButton(ResourceUtils.getString(context, "bdp_account_forbidden_connect"),
                new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        String url = "https://support.example/contact?_type=wpa&qidian=true";
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                        showLoginSelect();
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    @Override
    public boolean canAutoLogin() {
        // Returns false with no side effects when no saved user exists; otherwise it schedules,
        // labels the screen and returns true.
        final LoginUser user = LoginUser.load(getActivity());
        if (null == user) {
            return false;
        }
        // 延迟3s中执行
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoLoginHandled) {
                    return;
                }
                autoLoginHandled = true;
                SessionManager.getInstance().recordLogin(getActivity(), user);
                setFinishActivityCallbackResult(0, "", null);
            }
        }, 3000L);

        showSwitchableState();

        int tipResId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_tel");
        String autoLoginTokenType = user.getAutoLoginToken().getExtra();
        if (autoLoginTokenType != null) {
            switch (autoLoginTokenType) {
                case "facebook":
                    tipResId = ResourceUtils.getStringId(getContext(),
                            "bdp_account_autologin_type_facebook");
                    break;
                case "google":
                    tipResId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_google");
                    break;
                case "line":
                    tipResId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_line");
                    break;
                case "twitter":
                    tipResId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_twitter");
                    break;
                default:
                    tipResId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_tel");
                    break;
            }
        }
        if (user.isGuest()) {
            tipResId = ResourceUtils.getStringId(getContext(), "bdp_account_autologin_type_guest");
        }
        if (tipResId != 0) {
            loginTypeText.setText(tipResId);
        }


        // Cleared after posting but well before the 3000 ms elapse, so the delayed task still sees
        // it unless the button sets it first.
        autoLoginHandled = false;

        // With localLogin the button is hidden and no dots run, so nothing on this screen
        // can pre-empt the delayed success.
        if (!localLogin) {
            changeAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //手动切换账号
                    SdkConstantSetting.getInstance().setSupportGuest("0");
                    showLoginSelect();
                    autoLoginHandled = true;
                }
            });
            startLoadingDots();
        } else {
            changeAccountButton.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * With localLogin, falls back to a guest login and reports code 0 with the
     * passport-login string after 600 ms; otherwise it routes to login selection.
     */
    @Override
    public void stopAutoLogin() {
        if (localLogin) {
            AccountLogin.guestLogin(getContext());
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFinishActivityCallbackResult(0,
                            getContext().getString(ResourceUtils.getStringId(getContext(),
                                    "bdp_passport_login")), null);
                }
            }, 600L);
        } else {
            showLoginSelect();
        }
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        delayHandler.removeCallbacksAndMessages(null);
        cancelLoginRequest();
    }

    /**
     * Replaces this controller without keeping it on the stack, so going back does not return to
     * the countdown; TextUtils.isEmpty treats null and "" alike, and either makes this a no-op.
     */
    private void showLoginSelect() {
        String supportGuest = SdkConstantSetting.getInstance().getSupportGuest();
        if (!TextUtils.isEmpty(supportGuest)) {
            showNextWithoutStackFromController(new LoginSelectViewController(
                    getViewControllerManager(), supportGuest), null);
        }
    }

    /**
     * Clears the reference after cancelling, so a second call, e.g. from onDestory, does nothing.
     */
    private void cancelLoginRequest() {
        if (null != loginTask) {
            loginTask.cancel();
            loginTask = null;
        }
    }

    /**
     * A background thread cycles the dot strings every 200 ms and posts each to the main thread,
     * since views may only be changed there; for example i = 5 shows dots[1], ".". The
     * 100-iteration cap ends it after about 20 seconds, and it exits early once autoLoginHandled
     * is true.
     */
    private void startLoadingDots() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String[] dots = new String[]{"", ".", "..", "..."};
                    // 最多循环100次
                    for (int i = 0; i < 100; i++) {
                        if (autoLoginHandled) {
                            return;
                        }
                        final String dot = dots[i % dots.length];
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loggingDotsText.setText(dot);
                            }
                        });
                        Thread.sleep(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // 保证结果至少在创建1秒后才回调
    private abstract class AutoLoginDelayedCallback {

        /**
         * Taken from elapsedRealtime, which keeps counting monotonically and ignores wall-clock
         * changes, so the delay below cannot go wrong after a clock adjustment.
         */
        private long startTimeMillis;

        public AutoLoginDelayedCallback() {
            startTimeMillis = SystemClock.elapsedRealtime();
        }

        public void dispatchResult(final int resultCode, final String resultMsg,
                                   final Object otherParams) {
            // Remaining wait is 1000 minus elapsed time: a result 300 ms after construction is
            // posted 700 ms later, while one after 1200 ms gives -200 and runs onResult at once.
            final long delayTimeMillis =
                    1000 - (SystemClock.elapsedRealtime() - startTimeMillis);
            if (delayTimeMillis > 0) {
                // new Handler() binds to the calling thread's Looper, so a deferred onResult runs
                // on whichever thread delivered the result.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onResult(resultCode, resultMsg, otherParams);
                    }
                }, delayTimeMillis);
            } else {
                onResult(resultCode, resultMsg, otherParams);
            }
        }

        protected abstract void onResult(int resultCode, String resultMsg, Object otherParams);
    }
}
