/*
 * Base for guest-account view controllers. Every activity result is passed to
 * handleActivityResult, an empty hook that subclasses may override, and is always reported as
 * handled. onStep is another empty hook. On destroy, after the superclass cleanup, it logs and
 * asks AccountControllerProvider to reset its guest-account controller.
 */
package com.baidu.game.publish.base.account.m;

import android.content.Intent;

import com.baidu.game.publish.base.AccountControllerProvider;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;

public abstract class GuestAccountController extends BaseViewController {

    /**
     * Public flag read by subclasses; GuestAccountControllerBase swallows back presses while it is
     * false.
     */
    public boolean backAllowed = true;

    public GuestAccountController(ViewControllerManager manager) {
        super(manager);
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }
    @Override
    public boolean onActivityResultFromController(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
        return true;
    }

    public void onStep(int step) {

    }

    @Override
    protected void onDestory() {
        super.onDestory();
        Logger.logInfoTagged("BaseBindPhoneViewController", "onDestroy");
        AccountControllerProvider.getInstance().resetGuestAccountController();
    }
}
