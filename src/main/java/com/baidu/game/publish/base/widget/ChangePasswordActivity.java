/*
 * Hosts a ChangePasswordController in a full-width, bottom-anchored window and uses the static
 * launchCount guard to keep at most one instance running. onCreate sets a cancel result and closes
 * itself when launchCount is already non-zero; otherwise it marks the guard and builds the view
 * controller manager before showing the controller. onPause while finishing and onDestroy both
 * call resetGuard, so a later launch is allowed again.
 */
package com.baidu.game.publish.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.game.publish.base.AccountControllerProvider;
import com.baidu.game.publish.base.account.m.ChangePasswordController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 修改密码入口Activity
 *
 */
public class ChangePasswordActivity extends ActivityCore {

    private ViewControllerManager viewControllerManager;

    /**
     * Static, so it is shared by every instance in the process: 0 means free and 1 means an
     * instance has started.
     */
    private static short launchCount = 0;

    private boolean finishedFlag = true;

    private void startPasswordChange() {
        ChangePasswordController controller = AccountControllerProvider.getInstance().getChangePasswordController(viewControllerManager);
        viewControllerManager.showNext(controller, null);
    }

    private void setCancelResult() {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", -40);
        intent.putExtra("intent_key_callback_result_desc", getString(ResourceUtils.getStringId(this, "bdp_cancel")));

        setResult(Activity.RESULT_OK, intent);
    }

    private void resetGuard() {
        // The first call on an instance zeroes launchCount, and repeat calls from onPause and
        // onDestroy then do nothing.
        if (!finishedFlag) {
            finishedFlag = true;
            launchCount = 0;
        }
    }

    private void adjustWindowLayout(Configuration newConfig) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();

        // On existing attributes only the width is forced to MATCH_PARENT and the height stays as
        // it was; both are MATCH_PARENT only when the window has no attributes.
        if (attributes == null) {
            attributes = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        }

        getWindow().setAttributes(attributes);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the guard, so an instance closed by it still reports cancel (-40).
        setCancelResult();

        // 已有实例在运行时直接关闭
        if (launchCount != 0) {
            finish();
            return;
        }

        launchCount = 1;

        finishedFlag = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }

        View rootView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_activity_blank"), null);
        setContentView(rootView);
        adjustWindowLayout(getResources().getConfiguration());

        viewControllerManager = ViewControllerManager.create(this, (ViewGroup) rootView);

        // On API 28 and up, uses the default cutout mode and lays content out full screen with
        // stable system bars, applied after adjustWindowLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
            this.getWindow().setAttributes(lp);
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        startPasswordChange();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustWindowLayout(newConfig);

        // viewControllerManager is still null on an instance the guard closed, hence the check.
        if (viewControllerManager != null) {
            viewControllerManager.resumeTop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing here, not only in onDestroy, lets a launch that follows right after this one
        // finishes pass the guard before destruction completes.
        if (isFinishing()) {
            resetGuard();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        resetGuard();
    }

    @Override
    public void onBackPressed() {
        if (!viewControllerManager.handleBackPress()) {
            super.onBackPressed();
        }
    }
}
