/*
 * Receives the result of the bind request started by BindPhoneSubmitListener and first hides the
 * loading indicator that the listener showed. On code 0 it opens PhoneVerifyController with the
 * number and area code stored on the owning controller plus option "4"; any other code shows the
 * returned message as a toast.
 */
package com.baidu.game.publish.account.phonecode;

import android.os.Bundle;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ToastUtil;

class BindPhoneSubmitCallback implements ResultCallback<Void> {

	final BindPhoneSubmitListener listener;

	BindPhoneSubmitCallback(BindPhoneSubmitListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(int code, String message, Void result) {
		listener.owner.loadStatusHide();
		Logger.logInfoTagged("UniSDK", "" + code + "+" + message + "+" + result);
		if (code == 0) {
			Bundle bundle = new Bundle();
			bundle.putString("phoneNum", listener.owner.phoneNum);
			bundle.putString("phoneAreaCode", listener.owner.phoneAreaCode);
			bundle.putString("option", "4");
			PhoneVerifyController controller = new PhoneVerifyController(
					listener.owner.getViewControllerManager());
			listener.owner.showNextFromController(controller, bundle);
		} else {
			ToastUtil.showToast(listener.owner.getContext(), message);
		}
	}
}
