/*
 * Entry point for a Google Play payment. The manager and the order are set first; start then
 * checks Play services and the order and hands off to a flow chosen by product type. Every early
 * exit ends the payment through the manager with code -3002 and the localized failure text. The
 * Play services failure is also sent to RetryScheduler as a 102 tag and tracked as an API failure.
 */
package com.baidu.game.publish.pay;

import android.content.Context;

import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.payflow.DefaultPayFlow;
import com.baidu.game.publish.base.payflow.PayStatusCodes;
import com.baidu.game.publish.base.payment.model.BasePayModel;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.RetryScheduler;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.Logger;

public class GooglePlayFlow extends DefaultPayFlow {
    private static final String TAG = "GooglePlayFlow";
    private ViewControllerManager manager;
    private Context mContext;
    private PayOrderInfo orderInfo;
    private BaseGooglePlayFlow flow;

    @Override
    public void setViewControllerManager(ViewControllerManager manager) {
        this.manager = manager;
        mContext = manager.getActivity();
    }

    @Override
    public void setPayOrder(BasePayModel model) {
        // A model that is not a PayOrderInfo throws ClassCastException here; null is stored and
        // rejected later in start.
        orderInfo = (PayOrderInfo) model;
    }

    @Override
    public void start() {
        // Runs before the order check; the failure tag records the order's product id and
        // cooperator serial.
        if (!GoogleUtils.checkGooglePlayServices(manager.getActivity())) {
            Logger.logInfoTagged(TAG, "enterFlow: " + "此设备不支持GMS或版本太旧");

            PerformanceTag tag = PerformanceTag.create(102)
                    .setErrorDetails(
                            "pay", "google",
                            String.valueOf(PayStatusCodes.PayResultStatus.fail),
                            "此设备不支持GMS或版本太旧",
                            orderInfo == null ? null : orderInfo.getProductId(),
                            orderInfo == null ? null : orderInfo.getCooperatorOrderSerial());
            RetryScheduler.send(mContext, tag);

            MtjAnalytics.getInstance(mContext).trackEvent("bd_sdk_pay_api_failed");
            manager.setFinishCallbackResult(-3002,
                    mContext.getString(ResourceUtils.getStringId(mContext, "bdp_pay_failed")),
                    orderInfo);
            return;
        }

        // Reports the null order itself as the result object, so the callback receives null.
        if (orderInfo == null) {
            Logger.logErrorTagged(TAG, "PayOrderInfo is null!");
            manager.setFinishCallbackResult(-3002,
                    mContext.getString(ResourceUtils.getStringId(mContext, "bdp_pay_failed")),
                    orderInfo);
            return;
        }

        // 2: 永久商品, 4: 订阅, 其余按一次性商品处理
        if (PayOrderInfo.ProductType.FOREVER == orderInfo.getProductType()) {
            flow = new GooglePlayForeverFlow(manager);
        } else if (PayOrderInfo.ProductType.SUBS == orderInfo.getProductType()) {
            flow = new GooglePlaySubsFlow(manager);
        } else {
            flow = new GooglePlayOneTimeFlow(manager);
        }

        // The chosen flow is kept in the field and is given only the manager.
        flow.start();
    }
}
