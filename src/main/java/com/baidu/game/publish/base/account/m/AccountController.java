/*
 * Base for login view controllers that declares the auto-login contract (canAutoLogin,
 * startAutoLogin, stopAutoLogin, onLoginSuccess) and holds the running login task. On destroy it
 * cancels that task first, then logs and asks AccountControllerProvider to reset the account
 * controller.
 */
package com.baidu.game.publish.base.account.m;

import com.baidu.game.publish.base.AccountControllerProvider;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.session.task.Cancellable;
import com.baidu.game.publish.base.utils.Logger;

public abstract class AccountController extends BaseViewController {

    public boolean localLogin = false;
    protected boolean autoLoginHandled = false;
    /**
     * Set from outside; cancelLoginTask cancels it once and clears the field, and a null value is
     * skipped.
     */
    public Cancellable loginTask;

    public AccountController(ViewControllerManager manager) {
        super(manager);
    }

    private void cancelLoginTask() {
        if (loginTask != null) {
            loginTask.cancel();
            loginTask = null;
        }
    }

    public abstract void startAutoLogin();

    public abstract void onLoginSuccess(Passport passport);

    @Override
    protected void onDestory() {
        super.onDestory();
        cancelLoginTask();
        Logger.logInfoTagged("BaseLoginAutoViewController", "onDestroy");
        AccountControllerProvider.getInstance().resetAccountController();
    }

    public abstract boolean canAutoLogin();

    public abstract void stopAutoLogin();
}
