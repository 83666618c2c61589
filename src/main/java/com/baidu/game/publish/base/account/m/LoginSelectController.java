/*
 * Base for the login-type selection controller: subclasses must handle the chosen type and
 * activity results, which this class always reports as consumed. Its destroy step differs from the
 * other account controllers, because instead of resetting one controller it calls release on
 * AccountControllerProvider.
 */
package com.baidu.game.publish.base.account.m;

import android.content.Intent;

import com.baidu.game.publish.base.AccountControllerProvider;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;

public abstract class LoginSelectController extends BaseViewController {

    public LoginSelectController(ViewControllerManager manager) {
        super(manager);
    }

    public abstract void onTypeSelected(int type);

    protected abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    public boolean onActivityResultFromController(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
        return true;
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        Logger.logInfoTagged("BaseLoginSelectViewController", "onDestroy");
        AccountControllerProvider.getInstance().release();
    }
}
