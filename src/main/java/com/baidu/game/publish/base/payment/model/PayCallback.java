/*
 * Payment result callback whose success and failure hooks do nothing unless overridden.
 */
package com.baidu.game.publish.base.payment.model;

public class PayCallback {
    public void onSuccess(String orderSerial) {
    }

    public void onFailure(String error) {
    }
}
