/*
 * Handles the next button on the bind-phone screen: it reads the number and area code into the
 * owning controller and checks the number with PhoneNumberUtils.isValidPassword. An invalid number
 * only shows a toast; a valid one shows the loading indicator and calls
 * AccountTasks.sendSmsCode, whose result goes to BindPhoneSubmitCallback.
 */
package com.baidu.game.publish.account.phonecode;

import android.view.View;
import android.widget.Toast;

import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.utils.PhoneNumberUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

class BindPhoneSubmitListener implements View.OnClickListener {

	final BindPhoneViewController owner;

	BindPhoneSubmitListener(BindPhoneViewController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.phoneNum = owner.phoneEdit.getText().toString();
		owner.phoneAreaCode = owner.areaCodeSpinner.getCountryCode();
		// 检验手机号是否合法
		if (PhoneNumberUtils.isValidPassword(owner.phoneNum) == false) {
			Toast.makeText(owner.getContext(),
					ResourceUtils.getStringId(owner.getActivity(), "bdp_no_phone_num"),
					Toast.LENGTH_SHORT).show();
		} else {
			owner.loadStatusShow(null);
			AccountTasks.sendSmsCode(owner.getContext(), owner.phoneAreaCode, owner.phoneNum, null,
					new BindPhoneSubmitCallback(this));
		}
	}
}
