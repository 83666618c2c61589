/*
 * Handles the result of the verify request, which the loading state shown by
 * VerifyNextClickListener waits on.
 */
package com.baidu.game.publish.account.phonecode;

import android.os.Bundle;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ToastUtil;

class VerifyCodeCallback implements ResultCallback<Void> {
    final VerifyNextClickListener listener;
    /**
     * The area code captured when the button was tapped, so the bundle uses the value the request
     * was sent with.
     */
    final String countryCode;

    VerifyCodeCallback(VerifyNextClickListener listener, String countryCode) {
        this.listener = listener;
        this.countryCode = countryCode;
    }

    @Override
    public void onCallback(int resultCode, String msg, Void data) {
        // Hidden first so the loading state ends on both branches.
        listener.controller.loadStatusHide();
        Logger.logInfoTagged("UniSDK", resultCode + "+" + msg + "+" + data);
        // A result code of 0 means success. The number, area code and option "4" go in a bundle to
        // a new PhoneRegisterController pushed on the stack; any other code toasts the message
        // from the request.
        if (resultCode == 0) {
            Bundle bundleAuthCode = new Bundle();
            bundleAuthCode.putString("phoneNum", listener.controller.phoneNumber);
            bundleAuthCode.putString("phoneAreaCode", countryCode);
            bundleAuthCode.putString("option", "4");
            PhoneRegisterController verifyCodeController = new PhoneRegisterController(listener.controller
                    .getViewControllerManager());
            listener.controller.showNextFromController(verifyCodeController, bundleAuthCode);
        } else {
            ToastUtil.showToast(listener.controller.getContext(), msg);
        }
    }
}
