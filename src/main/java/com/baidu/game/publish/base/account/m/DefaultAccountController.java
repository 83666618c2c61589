/*
 * Fallback account controller that logs an error when built, shows the blank default layout and
 * leaves the whole auto-login contract empty.
 */
package com.baidu.game.publish.base.account.m;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class DefaultAccountController extends AccountController {

    public DefaultAccountController(ViewControllerManager manager) {
        super(manager);
        Logger.logError("LoginAuto ref class not found!");
    }

    @Override
    protected View onCreateView(Activity activity) {
        return LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_blank_default"), null);
    }

    @Override
    public void startAutoLogin() {

    }

    @Override
    public void onLoginSuccess(Passport passport) {

    }

    @Override
    public boolean canAutoLogin() {
        // Always false, so callers that check canAutoLogin before startAutoLogin never reach the
        // empty start method.
        return false;
    }

    @Override
    public void stopAutoLogin() {

    }
}
