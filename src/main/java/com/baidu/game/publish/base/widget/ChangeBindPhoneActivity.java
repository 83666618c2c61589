/*
 * Hosts a ThirdPartyController inside a blank activity, passing it all intent extras when a
 * LoginUser is present and finishing through the view controller manager when it is absent. A
 * cancel result (code -40, bdp_cancel text) is set first, so any exit the controller does not
 * override reports cancellation. Back presses, activity results and configuration changes are
 * forwarded to the manager.
 */
package com.baidu.game.publish.base.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.game.publish.base.AccountControllerProvider;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.m.ThirdPartyController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;

@SuppressLint("NewApi")
public class ChangeBindPhoneActivity extends BaseActivity {

    private ViewControllerManager viewControllerManager;

    private void setCancelResult() {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", ResultCode.BIND_CANCEL);
        intent.putExtra("intent_key_callback_result_desc", getString(ResourceUtils.getStringId(this, "bdp_cancel")));

        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before the null-user check, so the early finish still returns the cancel result.
        setCancelResult();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(false);
        }

        View rootView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_activity_blank"), null);
        setContentView(rootView);

        viewControllerManager = ViewControllerManager.create(this, (ViewGroup) rootView);

        LoginUser user = getIntent().getParcelableExtra("bundle_key_user");

        // Only the presence of the user is checked; the controller gets the whole extras bundle.
        if (user == null) {
            viewControllerManager.finish();
        } else {
            Bundle bundle = getIntent().getExtras();
            ThirdPartyController controller = AccountControllerProvider.getInstance().getThirdPartyController(viewControllerManager);
            viewControllerManager.showNext(controller, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // The manager sees the back press first, and the activity closes only when no controller
        // consumes it.
        if (!viewControllerManager.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        viewControllerManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The window is not resized here; only the top controller is resumed.
        viewControllerManager.resumeTop();
    }

    @Override
    public ViewControllerManager getViewControllerManager() {
        return viewControllerManager;
    }

}
