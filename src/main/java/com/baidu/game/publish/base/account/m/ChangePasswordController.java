/*
 * Minimal view controller whose only added behaviour is on destroy: after the superclass cleanup
 * it logs and tells AccountControllerProvider to reset its change-password controller.
 */
package com.baidu.game.publish.base.account.m;

import com.baidu.game.publish.base.AccountControllerProvider;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;

public class ChangePasswordController extends BaseViewController {

    public ChangePasswordController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        Logger.logInfoTagged("BaseChangePasswordViewController", "onDestroy");
        AccountControllerProvider.getInstance().resetChangePasswordController();
    }
}
