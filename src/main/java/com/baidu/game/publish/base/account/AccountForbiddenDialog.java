/*
 * Tells the user that the server has forbidden the account (result code 95): a modal SureDialog,
 * not cancelable, with the server's message and one button. The button closes the dialog and then
 * calls the caller's Callback.
 */
package com.baidu.game.publish.base.account;

import android.app.Activity;
import android.view.View;

import com.baidu.game.publish.base.account.dialog.SureDialog;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class AccountForbiddenDialog {

    public static void show(Activity activity, String msg, final Callback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final SureDialog dialog = new SureDialog(activity);
        dialog.setTitle(activity.getString(ResourceUtils.getStringId(activity, "bdp_account_forbidden_title")), 0);
        dialog.setContent(msg);
        dialog.setButton(activity.getString(ResourceUtils.getStringId(activity, "bdp_account_forbidden_button")),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.onDone();
                        }
                    }
                });
        dialog.show();
    }
}
