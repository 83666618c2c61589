/*
 * Closes the payment screen when either button of the under-age dialog is clicked, reporting -3002
 * with the localized under-age message.
 */
package com.baidu.game.publish.base;

import android.app.Dialog;
import android.view.View;

import com.baidu.game.publish.base.utils.ResourceUtils;

class UnderAgeDialogClickListener implements View.OnClickListener {

    final AuthenticatePayCallback authenticatePayCallback;
    final Dialog dialog;

    @Override
    public void onClick(View view) {
        // Dismissing first means the dialog window is no longer showing by the time the activity
        // finishes.
        dialog.dismiss();
        authenticatePayCallback.concertActivity.finishWithResult(-3002,
                authenticatePayCallback.concertActivity.getResources()
                        .getString(
                                ResourceUtils.getStringId(
                                        authenticatePayCallback.concertActivity,
                                        "bdp_realname_auth_under_age")), null);
    }

    UnderAgeDialogClickListener(AuthenticatePayCallback authenticatePayCallback, Dialog dialog) {
        this.authenticatePayCallback = authenticatePayCallback;
        this.dialog = dialog;
    }
}
