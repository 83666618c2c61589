/*
 * Hosts the pending-purchase check. onCreate presets a cancel result, hides the system bars,
 * anchors the window at the bottom, builds a ViewControllerManager over a blank layout and starts
 * GooglePlayCheck. Back presses and activity results go to the manager.
 */
package com.baidu.game.publish.pay;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseActivity;

public class GooglePlayCheckActivity extends BaseActivity {

    private ViewControllerManager controllerManager;

    private GooglePlayCheck flow;

    /**
     * Stores RESULT_OK carrying -3001 and a cancel message, so finishing before any other result
     * is set reports cancellation to the caller.
     */
    private void setCancelResult() {
        Intent result = new Intent();
        result.putExtra("intent_key_callback_result_code", -3001);
        result.putExtra("intent_key_callback_result_desc", getString(ResourceUtils.getStringId(this, "bdp_passport_pay_cancel")));
        setResult(RESULT_OK, result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first, before the flow starts and can end the activity.
        setCancelResult();

        if (Build.VERSION.SDK_INT >= 11) {
            setFinishOnTouchOutside(false);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().getDecorView().setSystemUiVisibility(5894);//隐藏虚拟功能按键栏
            } else {
                getWindow().getDecorView().setSystemUiVisibility(4);
            }
        }

        View view = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_paycenter_blank"), null);
        setContentView(view);

        getWindow().setGravity(Gravity.BOTTOM);

        // The manager must exist before the flow, since GooglePlayCheck keeps it from its
        // constructor and start shows controllers through it.
        controllerManager = ViewControllerManager.create(this, (ViewGroup) view);

        flow = new GooglePlayCheck(controllerManager);

        flow.start();
    }

    @Override
    public void onBackPressed() {
        // The manager gets the back press first; the default back handling runs only when it
        // returns false.
        if (controllerManager.handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the manager; super.onActivityResult is not called.
        controllerManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ViewControllerManager getViewControllerManager() {
        return controllerManager;
    }
}
