/*
 * Finds Google Play purchases left pending and settles them. start binds a controller and checks
 * for Play services, then initView builds the controller that is shown, wires its listeners and
 * displays it. Each purchase from the query goes through handlePurchase for server verification
 * and then consumption or acknowledgement. The listeners below end the activity with 0 on success
 * and -51 on failure.
 */
package com.baidu.game.publish.pay;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.Logger;

import java.util.List;

public class GooglePlayCheck extends BaseGooglePlayFlow {
    private static final String TAG = "GooglePlayCheck";
    // 消耗
    protected ConsumeResponseListener consumeListener = (billingResult, purchaseToken) -> {
        vc.hideLoading();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Logger.logErrorTagged(TAG, "onConsumeResponse: 消费成功 -> " + billingResult.getResponseCode());
            vc.setFinishActivityCallbackResult(0, "已查到掉单", getOrderInfo());
        } else {
            Logger.logErrorTagged(TAG, "onConsumeResponse: 消费失败 -> " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
            vc.setFinishActivityCallbackResult(-51, "查到订单但消费失败", getOrderInfo());
        }
    };
    // 确认
    protected AcknowledgePurchaseResponseListener acknowledgeListener = (billingResult) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Logger.logErrorTagged(TAG, "onAcknowledgePurchaseResponse: 确认成功 -> " + billingResult.getResponseCode());
            vc.setFinishActivityCallbackResult(0, "已查到掉单", getOrderInfo());
        } else {
            Logger.logErrorTagged(TAG, "onAcknowledgePurchaseResponse: 确认失败 -> " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
            vc.setFinishActivityCallbackResult(-51, "查到订单但确认失败", getOrderInfo());
        }
    };

    /**
     * Creates a second controller and assigns it to vc directly, so the listeners attach to the
     * controller actually shown, while context still comes from the one bound in start.
     */
    private void initView() {
        vc = new GooglePlayCheckViewController(mViewCtrlManager);
        vc.setConsumeListener(consumeListener);
        vc.setAcknowledgePurchaseResponseListener(acknowledgeListener);
        vc.setQueryPurchaseListener(new BaseGooglePlayViewController.QueryPurchaseListener() {

            @Override
            public void onSuccess(List<Purchase> purchaseList) {
                // Each pending purchase goes to handlePurchase on its own, and each may set a
                // finish result; an empty or null list finishes at once with 0.
                if (purchaseList != null && purchaseList.size() > 0) {
                    for (Purchase purchase : purchaseList) {
                        handlePurchase(purchase);
                    }
                } else {
                    vc.hideLoading();
                    vc.setFinishActivityCallbackResult(0, "暂无掉单", getOrderInfo());
                }
            }

            @Override
            public void onFailed(String errorDesc) {
                vc.hideLoading();
                vc.setFinishActivityCallbackResult(-51, "查询掉单失败: " + errorDesc, getOrderInfo());
            }
        });
        vc.setProcessPurchaseListener(new BaseGooglePlayViewController.ProcessPurchaseListener() {
            @Override
            public void onSuccess(List<Purchase> purchaseList) {
                // A null list is ignored and sets no result.
                if (purchaseList != null) {
                    for (Purchase purchase : purchaseList) {
                        handlePurchase(purchase);
                    }
                }
            }

            @Override
            public void onCanceled(int errorCode, String errorDesc) {
                vc.hideLoading();
                // Cancellation and failure end with -3001 and -3002, using messages loaded from
                // string resources by name.
                vc.setFinishActivityCallbackResult(-3001, context.getString(ResourceUtils.getStringId(context, "bdp_pay_canceled")), getOrderInfo());
            }

            @Override
            public void onFailed(int errorCode, String errorDesc) {
                vc.hideLoading();
                vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")), getOrderInfo());
            }
        });
        mViewCtrlManager.showNext(vc, null);
    }

    public GooglePlayCheck(ViewControllerManager manager) {
        mViewCtrlManager = manager;
    }

    @Override
    public void start() {

        // A controller is bound first so that vc.getActivity() is available for the services check
        // below.
        if (vc == null) {
            super.initView(new GooglePlayCheckViewController(mViewCtrlManager));
        }

        // When the check fails, no listeners are wired and the flow ends at once with -51.
        if (GoogleUtils.checkGooglePlayServices(vc.getActivity())) {// 支持google api 进行 初始化datas
            initView();
        } else {// 不支持 返回 错误码
            vc.hideLoading();
            //支付回调
            vc.setFinishActivityCallbackResult(-51, "此设备不支持GMS或者版本太旧", getOrderInfo());
        }
    }
}
