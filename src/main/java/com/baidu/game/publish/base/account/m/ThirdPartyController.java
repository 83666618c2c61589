/*
 * Base for third-party view controllers that routes every activity result to an overridable empty
 * hook and reports it as handled, so the result is always consumed here. onStep is also an empty
 * hook. Destroying the controller makes AccountControllerProvider reset its third-party controller
 * after the superclass cleanup and a log entry.
 */
package com.baidu.game.publish.base.account.m;

import android.content.Intent;

import com.baidu.game.publish.base.AccountControllerProvider;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;

public abstract class ThirdPartyController extends BaseViewController {

    public ThirdPartyController(ViewControllerManager manager) {
        super(manager);
    }

    public void onStep(int step) {

    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }
    @Override
    public boolean onActivityResultFromController(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
        return true;
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        Logger.logInfoTagged("BaseChangeBindPhoneViewController", "onDestroy");
        AccountControllerProvider.getInstance().resetThirdPartyController();
    }
}
