/*
 * Hosts a GuestAccountController for phone binding inside a blank activity and passes it the full
 * set of intent extras once a LoginUser is present. A cancel result is set first, so any exit the
 * controller does not override reports code -40 with the bdp_cancel string. Back presses, activity
 * results and configuration changes go to the view controller manager, and every touch first tries
 * to hide the soft keyboard.
 */
package com.baidu.game.publish.base.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.game.publish.base.AccountControllerProvider;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.m.GuestAccountController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

@SuppressLint("NewApi")
public class BindPhoneActivity extends BaseActivity {

    private ViewControllerManager viewControllerManager;

    private void setCancelResult() {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", ResultCode.BIND_CANCEL);
        intent.putExtra("intent_key_callback_result_desc", getString(ResourceUtils.getStringId(this, "bdp_cancel")));

        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * 自动隐藏键盘
     */
    private boolean hideKeyboard(Activity act, MotionEvent evt) {
        // Returns true only when a focused view exists and the input method manager reports that
        // it actually hid the keyboard.
        View view = act.getCurrentFocus();
        boolean ret = false;

        InputMethodManager manager = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (manager != null) {
            if (view != null) {
                ret = manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else, so even the null-user early finish reports a cancel.
        setCancelResult();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }

        Logger.logInfoTagged("BindPhoneActivity", "onCreate");

        View rootView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_activity_blank"), null);
        setContentView(rootView);

        viewControllerManager = ViewControllerManager.create(this, (ViewGroup) rootView);

        LoginUser user = getIntent().getParcelableExtra("bundle_key_user");

        // The user is only checked for presence; the controller receives the whole extras bundle,
        // not the parsed user.
        if (user == null) {
            Logger.logErrorTagged("BindPhoneActivity", "Get user is null! Can not start binding");
            viewControllerManager.finish();
        } else {
            Bundle bundle = getIntent().getExtras();
            GuestAccountController controller = AccountControllerProvider.getInstance().getGuestAccountController(viewControllerManager);
            viewControllerManager.showNext(controller, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        if (!viewControllerManager.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        viewControllerManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch that hid the keyboard is swallowed, so the first tap with the keyboard open only
        // dismisses it and never reaches a view.
        if (hideKeyboard(this, event)) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // No relayout happens here; only the top controller is resumed after the configuration
        // change.
        viewControllerManager.resumeTop();
    }

    @Override
    public ViewControllerManager getViewControllerManager() {
        return viewControllerManager;
    }
}
