/*
 * Handles the next button on the verify screen. It checks the entered number with
 * PhoneNumberUtils.isValidPassword and shows a toast if it fails; otherwise it shows the loading
 * state, builds a JSON payload from the number and area code, and calls AccountTasks.verifyCode
 * with VerifyCodeCallback.
 */
package com.baidu.game.publish.account.phonecode;

import android.view.View;
import android.widget.Toast;

import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.utils.PhoneNumberUtils;
import com.baidu.game.publish.base.utils.ResourceUtils;

class VerifyNextClickListener implements View.OnClickListener {
    final ChangeBindVerifyController controller;

    VerifyNextClickListener(ChangeBindVerifyController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        // The area code is kept local and passed to the callback rather than stored on the
        // controller.
        String phoneAreaCode = controller.areaCodeSpinner.getCountryCode();
        controller.phoneNumber = controller.phoneInput.getText().toString();
        if (!PhoneNumberUtils.isValidPassword(controller.phoneNumber)) {
            Toast.makeText(controller.getContext(), ResourceUtils.getStringId(controller.getActivity(),
                    "bdp_account_change_bind_phone_ver_old_phone_num"),
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            controller.loadStatusShow(null);

            // 作用: phoneNumber:已绑定的手机号 area_code
            String accountInfo = "{" + "\"mobileNo\":" + "\"" + controller.phoneNumber + "\"" + ","
                    + "\"cc\":" + "\"" + phoneAreaCode + "\"" + "}";
            AccountTasks.verifyCode(controller.getContext(), 100, "tel", accountInfo,
                    new VerifyCodeCallback(this, phoneAreaCode));
        }
    }
}
