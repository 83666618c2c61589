/*
 * Base for flows that drive a Google Play billing view controller. A subclass binds its controller
 * through initView, which also takes the context from it. handlePurchase sends a purchase to the
 * server for verification and, on success, asks the controller to consume or acknowledge it. Order
 * info is always read through the controller.
 */
package com.baidu.game.publish.pay;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.pay.action.GooglePayActionFactory;

abstract class BaseGooglePlayFlow {
    private static final String TAG = "BaseGooglePlayFlow";
    protected BaseGooglePlayViewController vc;

    protected Context context;
    protected ViewControllerManager mViewCtrlManager;

    abstract void start();

    protected void initView(BaseGooglePlayViewController vc) {
        this.vc = vc;
        context = vc.getContext();
    }

    protected PayOrderInfo getOrderInfo() {
        if (vc.getOrderInfo() != null) {
            return vc.getOrderInfo();
        }
        // When the controller holds no order info, a new empty object is returned on each call and
        // is not stored.
        return new PayOrderInfo();
    }

    protected PayOrderInfo updateOrderInfo(Purchase purchase) {
        getOrderInfo().setCooperatorOrderSerial(purchase.getAccountIdentifiers().getObfuscatedProfileId());
        getOrderInfo().setProductId(purchase.getSku());
        return getOrderInfo();
    }

    void handlePurchase(Purchase purchase) {
        Logger.logErrorTagged(TAG, "handlePurchase: 通知服务端进行支付验证");
        GooglePayActionFactory.requestPayResult(context, updateOrderInfo(purchase), purchase.getPurchaseToken(), (resultCode, resultDesc, extras) -> {
            Logger.logErrorTagged(TAG, "handlePurchase#onCallback -> resultCode:" + resultCode + "  resultDesc:" + resultDesc);
            // Server codes 0 and 10008 both count as verified. Any other code, or a purchase not
            // in PURCHASED state, ends with -51 and nothing is consumed or acknowledged.
            boolean result = resultCode == 0 || resultCode == 10008;
            if (!result || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                vc.setFinishActivityCallbackResult(-51, "查到订单但消费失败", getOrderInfo());
                return;
            }
            // Only an account identifier equal to "1" selects consumption; any other value,
            // including null, selects acknowledgement.
            if ("1".equals(purchase.getAccountIdentifiers().getObfuscatedAccountId())) {// 表示需要在Google Play中消费
                vc.consumePurchase(purchase);
            } else {
                vc.acknowledgePurchase(purchase);// 表示需要在Google Play中进行确认
            }
        });
    }

}
