/*
 * Runs the SDK login screen. onCreate presets a cancel result and refuses a second concurrent
 * launch through the static sLaunchState. It hosts a blank, bottom-aligned window in a
 * ViewControllerManager and then calls startLogin. startLogin shows the AccountController and
 * starts auto login. checkAutoLogin then either completes login with a fetched guest passport or
 * falls back to skipAutoLogin, which does a guest login or stops auto login. markDestroyed
 * clears the launch flag once, so a later launch is allowed again.
 */
package com.baidu.game.publish.base.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.baidu.game.publish.base.AccountControllerProvider;
import com.baidu.game.publish.base.BDGameSDKSetting;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.AccountLogin;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.account.m.AccountController;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.PermissionUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 登录入口Activity
 */
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {

    /**
     * Shared across instances: 0 means no LoginActivity is active and 1 is set in onCreate; an
     * instance created while it is nonzero finishes at once. Only markDestroyed and
     * resetLaunchState set it back to 0.
     */
    private static short sLaunchState = 0;
    private ViewControllerManager viewControllerManager;
    private AccountController accountController;
    /**
     * Keeps markDestroyed's reset to a single run, since both onPause (when finishing) and
     * onDestroy call it.
     */
    private boolean destroyHandled = true;
    // 切换账号标记
    private boolean changeAccountFlag = false;

    /**
     * Taken from the "bundle_key_login_local" extra; when true, skipAutoLogin starts a guest
     * login instead of calling stopAutoLogin.
     */
    boolean localLogin = false;

    public interface ActivityResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * One-shot: onActivityResult calls it once and then clears it.
     */
    private ActivityResultListener activityResultListener;

    /**
     * Lets other code permit a new launch before the current instance has passed markDestroyed.
     */
    public static void resetLaunchState() {
        sLaunchState = 0;
    }

    /**
     * Needs viewControllerManager to exist already, because the controller is obtained for it and
     * shown in it.
     */
    private void startLogin() {
        localLogin = this.getIntent().getBooleanExtra("bundle_key_login_local", false);
        // 切换账号标记
        changeAccountFlag = this.getIntent().getBooleanExtra("bundle_key_changeaccount_flag", false);
        accountController = AccountControllerProvider.getInstance().getAccountController(viewControllerManager);
        accountController.localLogin = localLogin;
        viewControllerManager.showNextWithoutStack(accountController, null);

        // Auto login is started first; checkAutoLogin then decides whether it is completed through
        // onLoginSuccess or stopped through skipAutoLogin.
        accountController.startAutoLogin();
        checkAutoLogin();
    }


    /**
     * A change-account launch always skips auto login. In weak-network mode an existing login
     * state leaves everything as is. Otherwise only a guest passport, with auto login enabled by
     * AppInfo and by the "bundle_key_autologin" extra (default true), reaches onLoginSuccess. A
     * null or non-guest passport goes to skipAutoLogin.
     */
    private void checkAutoLogin() {
        if (changeAccountFlag) {
            skipAutoLogin();
        } else {
            // 弱联网模式下已处于登录状态时不再拉取账号信息
            if (Constant.sdkMode == BDGameSDKSetting.SDKMode.WEAK_LINE
                    && AccountLogin.checkLoginState(accountController)) {
                return;
            }
            AccountTasks.fetchAccountInfo(this, new ResultCallback<Passport>() {
                @Override
                public void onCallback(int resultCode, String resultDesc, Passport passport) {
                    if (passport != null && passport.isGuest()) {
                        boolean autoLoginEnabled = AppInfo.isAutoLoginEnabled(activity);
                        boolean autoLoginOnLaunch = getIntent().getBooleanExtra("bundle_key_autologin", true);
                        if (autoLoginOnLaunch && autoLoginEnabled && !changeAccountFlag) {
                            accountController.onLoginSuccess(passport);
                        } else {
                            skipAutoLogin();
                        }
                    } else {
                        skipAutoLogin();
                    }
                }
            });
        }
    }

    /**
     * Assigned in onCreate before startLogin, because the fetch callback reads it for
     * AppInfo.isAutoLoginEnabled.
     */
    private Activity activity;

    /**
     * 标记界面已销毁，并重置启动状态
     */
    private void markDestroyed() {
        if (!destroyHandled) {
            destroyHandled = true;
            sLaunchState = 0;
        }
    }

    /**
     * 重置window layout
     */
    private void updateWindowLayout(Configuration config) {
        // On existing attributes only the width is forced to MATCH_PARENT and the height is kept;
        // the bottom gravity pins the window to the lower edge.
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        if (params == null) {
            params = new android.view.WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        getWindow().setAttributes(params);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * 不进行自动登录时的处理
     */
    private void skipAutoLogin() {
        // In local mode the controller receives result 0 with the login string 600 ms after the
        // guest login is started. The delay is a fixed main-looper timer, not a completion signal.
        if (localLogin) {
            // 免注册登录
            AccountLogin.guestLogin(this);

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    accountController.setFinishActivityCallbackResult(0,
                            getString(ResourceUtils.getStringId(LoginActivity.this,
                                    "bdp_passport_login")), null);
                }
            }, 600);
        } else {
            // Otherwise auto login is stopped and the activity stays open on the controller's
            // view.
            stopAutoLogin();
        }
    }

    /**
     * 默认设置取消登录的结果
     */
    private void setCancelResult() {
        // Preset so an activity that finishes without a later setResult still returns RESULT_OK,
        // with code -1002 and the cancel text; the real outcome travels in the extras, not in the
        // result code.
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", -1002);
        intent.putExtra("intent_key_callback_result_desc",
                getString(ResourceUtils.getStringId(this, "bdp_passport_login_cancel")));
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Returns true only when a view has focus, the input method service exists, and it reports
     * that the keyboard was hidden.
     */
    private boolean hideKeyboard(Activity activity, MotionEvent event) {
        View view = activity.getCurrentFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) {
            return manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logInfoTagged("LoginActivity", "onCreate");
        // Runs before the launch check, so a duplicate instance that finishes immediately also
        // returns the cancel result.
        setCancelResult();
        if (sLaunchState != 0) {
            finish();
            return;
        }
        sLaunchState = 1;
        // Lets this instance's markDestroyed clear sLaunchState when it ends.
        destroyHandled = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Touches outside the window do not close the activity.
            setFinishOnTouchOutside(false);
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View blankView = inflater.inflate(ResourceUtils.getLayoutId(this, "bdp_activity_blank"), null);
        setContentView(blankView);
        updateWindowLayout(getResources().getConfiguration());
        // The inflated blank view is the container in which controllers place their views.
        viewControllerManager = ViewControllerManager.create(this, (ViewGroup) blankView);
        // On API 28+ this applies the default cutout mode and lays content out behind the system
        // bars, using the stable and fullscreen flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Set before startLogin because the asynchronous callback in checkAutoLogin uses it.
        activity = this;
        startLogin();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 横竖屏切换时，重置窗口布局
        updateWindowLayout(newConfig);
        // Null for a duplicate instance, whose onCreate returned before the manager was created.
        if (viewControllerManager != null) {
            viewControllerManager.resumeTop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Also forwards results to PermissionUtils, which handles the permission requests.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag here, while finishing, means a new launch right after is not refused
        // during the wait for onDestroy.
        if (isFinishing()) {
            markDestroyed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        markDestroyed();
    }

    @Override
    public ViewControllerManager getViewControllerManager() {
        return this.viewControllerManager;
    }

    public void stopAutoLogin() {
        // Only stops auto login; the controller already on screen stays in place.
        accountController.stopAutoLogin();
    }


    @Override
    public void onBackPressed() {
        // Controllers get the first chance at back; otherwise the default back finishes the
        // activity with the preset cancel result.
        boolean handled = viewControllerManager.handleBackPress();
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result reaches the manager first; the listener gets at most one result before it
        // is cleared.
        viewControllerManager.onActivityResult(requestCode, resultCode, intent);
        if (activityResultListener != null) {
            activityResultListener.onResult(requestCode, resultCode, intent);
            activityResultListener = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When a keyboard was just hidden, the touch is consumed and never reaches the views, so
        // that tap does nothing else.
        if (hideKeyboard(this, ev)) return false;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        // A close broadcast follows 300 ms later on the calling thread's looper; this also happens
        // for a duplicate instance finished in onCreate.
        super.finish();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent("com.baidu.platform.ACTION_H5_CLOSE");
                LoginActivity.this.sendBroadcast(intent);
            }
        }, 300);
    }
}
