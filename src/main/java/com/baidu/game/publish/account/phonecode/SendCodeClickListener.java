/*
 * Handles the next button on the new-phone screen. It copies the number and area code into the
 * controller, rejects a number that fails PhoneNumberUtils.isValidPassword with a toast, and
 * otherwise shows the loading state and calls AccountTasks.sendSmsCode, whose result goes to
 * SendCodeCallback.
 */
package com.baidu.game.publish.account.phonecode;

import android.view.View;
import android.widget.Toast;

import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.utils.PhoneNumberUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

class SendCodeClickListener implements View.OnClickListener {
    final ChangeBindNewPhoneController controller;

    SendCodeClickListener(ChangeBindNewPhoneController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // Both values are stored on the controller before the request so SendCodeCallback can put
        // the same ones in the next screen's bundle.
        controller.phoneNumber = controller.phoneInput.getText().toString();
        controller.phoneAreaCode = controller.areaCodeSpinner.getCountryCode();
        if (!PhoneNumberUtils.isValidPassword(controller.phoneNumber)) {
            Toast.makeText(controller.getContext(), ResourceUtils.getStringId(controller.getActivity(),
                    "bdp_no_phone_num"), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The loading state shown here is hidden in SendCodeCallback on both success and
            // failure.
            controller.loadStatusShow(null);
            AccountTasks.sendSmsCode(controller.getContext(), controller.phoneAreaCode,
                    controller.phoneNumber, null, new SendCodeCallback(this));
        }
    }
}
