/*
 * No-op pay flow whose three setters discard their arguments and whose start only logs an error.
 * PayFlowFactory returns it whenever the reflectively loaded flow class cannot be created.
 */
package com.baidu.game.publish.base.payflow;

import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.payment.model.BasePayModel;
import com.baidu.game.publish.base.payment.model.PayCallback;
import com.baidu.game.publish.base.utils.Logger;

public class DefaultPayFlow implements PayFlow {

    public void setViewControllerManager(ViewControllerManager viewControllerManager) {
    }

    public void setPayOrder(BasePayModel payOrder) {
    }

    public void setPayServerCallbackExtra(PayCallback payCallback) {
    }

    public void start() {
        Logger.logError("PayFlow ref class not found!");
    }
}
