/*
 * Handles the result of the send-code request started by SendCodeClickListener and reaches the
 * controller through the listener's field.
 */
package com.baidu.game.publish.account.phonecode;

import android.os.Bundle;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ToastUtil;

class SendCodeCallback implements ResultCallback<Void> {
    final SendCodeClickListener listener;

    SendCodeCallback(SendCodeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallback(int resultCode, String msg, Void data) {
        // Hidden first so the loading state ends whichever branch follows.
        listener.controller.loadStatusHide();
        Logger.logInfoTagged("UniSDK", resultCode + "+" + msg + "+" + data);
        // A result code of 0 means success. The number, area code and option "4" are passed in a
        // bundle to a new PhoneBindController, which is pushed on the stack so back returns here;
        // any other code toasts the message from the request.
        if (resultCode == 0) {
            Bundle bundleAuthCode = new Bundle();
            bundleAuthCode.putString("phoneNum", listener.controller.phoneNumber);
            bundleAuthCode.putString("phoneAreaCode", listener.controller.phoneAreaCode);
            bundleAuthCode.putString("option", "4");
            PhoneBindController phoneBindController = new PhoneBindController
                    (listener.controller.getViewControllerManager());
            listener.controller.showNextFromController(phoneBindController, bundleAuthCode);
        } else {
            ToastUtil.showToast(listener.controller.getContext(), msg);
        }
    }
}
