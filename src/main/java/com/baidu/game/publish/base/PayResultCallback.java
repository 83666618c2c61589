/*
 * Forwards the result of a payment started after successful authentication to the activity,
 * including the returned order info as the extra.
 */
package com.baidu.game.publish.base;

import com.baidu.game.publish.base.payment.model.PayOrderInfo;

class PayResultCallback implements ResultCallback<PayOrderInfo> {

    final AuthenticatePayCallback authenticatePayCallback;

    PayResultCallback(AuthenticatePayCallback authenticatePayCallback) {
        this.authenticatePayCallback = authenticatePayCallback;
    }

    @Override
    public void onCallback(int code, String msg, PayOrderInfo extra) {
        authenticatePayCallback.concertActivity.finishWithResult(code, msg, extra);
    }
}
