/*
 * Runs a one-time purchase from start to end. start() creates the view controller if needed, sets
 * its consume, product-query and purchase listeners, and then shows it. A successful query copies
 * the currency and price onto the order. It then requests order creation through
 * GooglePayActionFactory and, on code 0, launches the billing flow. Purchases go to
 * handlePurchase, and the consume result gives the final outcome. Most failures send a performance
 * tag through RetryScheduler and finish with -3002; a cancel finishes with -3001.
 */
package com.baidu.game.publish.pay;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.RetryScheduler;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.payflow.PayStatusCodes;
import com.baidu.game.publish.pay.action.GooglePayActionFactory;

import java.util.List;

public class GooglePlayOneTimeFlow extends BaseGooglePlayFlow {

    private static final String TAG = "GooglePlayFlow";
    /**
     * Used to build the controller, to get the activity for reports, and to show the controller.
     */
    private ViewControllerManager mViewCtrlManager;

    /**
     * On OK it tracks a success event and finishes with 0 and the success string. On any other
     * code it reports the text code plus ": 消费失败" and finishes with -3002. For example, a response
     * code of 5 gives "5: 消费失败".
     */
    protected ConsumeResponseListener consumeListener = (billingResult, purchaseToken) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Logger.e(TAG, "onConsumeResponse: 消费成功 -> " + billingResult.getResponseCode());
            MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_success");
            vc.setFinishActivityCallbackResult(0, context.getString(ResourceUtils.getStringId(context,
                    "bdp_pay_success")), getOrderInfo());
        } else {
            Logger.e(TAG, "onConsumeResponse: 消费失败 -> " + billingResult.getResponseCode() +
                    ": " + billingResult.getDebugMessage());
            String errMsg = billingResult.getResponseCode() + ": 消费失败";
            // 上报统计
            RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                    .setErrorDetails(
                            "pay",
                            "google",
                            "" + PayStatusCodes.Result.fail,
                            errMsg,
                            getOrderInfo().productId,
                            getOrderInfo().getCooperatorOrderSerial()
                    ));

            vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context,
                    "bdp_pay_failed")), getOrderInfo());
        }
    };


    /**
     * Only stores the manager; the controller is created in start().
     */
    public GooglePlayOneTimeFlow(ViewControllerManager viewCtrlManager) {
        this.mViewCtrlManager = viewCtrlManager;
    }

    @Override
    public void start() {
        // A controller that already exists is reused. The listeners below are set again on every
        // start() call.
        if (vc == null) {
            super.initView(new GooglePlayOneTimeViewController(mViewCtrlManager));
        }
        vc.setConsumeListener(consumeListener);
        vc.setQuerySkuDetailListener(new BaseGooglePlayViewController.QuerySkuDetailListener() {
            @Override
            public void onSuccess(List<SkuDetails> skuList) {
                // Only the first details entry is used, for both the price and the billing flow.
                SkuDetails skuDetails = skuList.get(0);
                getOrderInfo().setCurrencyCode(skuDetails.getPriceCurrencyCode());
                // Micros are millionths of the currency unit, so dividing by 10000 gives
                // hundredths. For example, 1990000 (1.99) becomes 199, and 1995000 also becomes
                // 199 because integer division drops the rest.
                getOrderInfo().setTotalPriceCent(skuDetails.getPriceAmountMicros() / 10000);
                GooglePayActionFactory.requestCreateOrderCode(context, getOrderInfo(), new ResultCallback() {
                    @Override
                    public void onCallback(int resultCode, String resultMsg, Object resultData) {
                        // The billing flow is only launched once order creation returns 0.
                        if (resultCode == 0) {
                            // The product type and the cooperator order serial go in as the
                            // account and profile identifiers. The library hands these back with
                            // the resulting purchase.
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .setObfuscatedAccountId(getOrderInfo().getProductType() + "")
                                    .setObfuscatedProfileId(getOrderInfo().getCooperatorOrderSerial())
                                    .build();

                            // OK here only means the purchase screen was launched. The purchase
                            // result arrives later through the process-purchase listener.
                            int err = vc.launchBillingFlow(vc.getActivity(), billingFlowParams);

                            if (err == BillingClient.BillingResponseCode.OK) {
                                // api调用成功
                                MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_api_success");
                            } else {
                                // 上报统计
                                String errTitle = "LaunchBillingFlow Failed: " + err;
                                MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_api_failed");
                                RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                                        .setErrorDetails(
                                                "pay",
                                                "google",
                                                "" + PayStatusCodes.Result.fail,
                                                errTitle,
                                                getOrderInfo().productId,
                                                getOrderInfo().getCooperatorOrderSerial()
                                        ));
                            }
                        } else {
                            // 上报统计
                            RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                                    .setErrorDetails(
                                            "pay",
                                            "google",
                                            "" + PayStatusCodes.Result.fail,
                                            "Create order failed",
                                            getOrderInfo().productId,
                                            getOrderInfo().getCooperatorOrderSerial()
                                    ));
                            // Order creation failed, so after reporting it the result code and
                            // message are passed to checkGooglePayAgeLimit. Whatever that check
                            // returns, its callback finishes with -3002 and the failed string.
                            GoogleUtils.checkGooglePayAgeLimit(mViewCtrlManager.getActivity(), resultCode, resultMsg, getOrderInfo(), new ResultCallback<PayOrderInfo>() {
                                @Override
                                public void onCallback(int resultCode, String resultMessage, PayOrderInfo resultJson) {
                                    vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context,
                                            "bdp_pay_failed")), getOrderInfo());
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                // An empty message is replaced so the report always carries text. Here the billing
                // response code is reported, not PayStatusCodes.Result.fail.
                if (TextUtils.isEmpty(message)) {
                    message = "Query Sku failed";
                }

                // 上报统计
                RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                        .setErrorDetails(
                                "pay",
                                "google",
                                "" + code,
                                message,
                                getOrderInfo().productId,
                                getOrderInfo().getCooperatorOrderSerial()
                        ));
                vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context,
                        "bdp_pay_failed")), getOrderInfo());
            }
        });
        vc.setProcessPurchaseListener(new BaseGooglePlayViewController.ProcessPurchaseListener() {
            @Override
            public void onSuccess(List<Purchase> purchaseList) {
                // Each purchase is handled on its own. A null list is skipped, so no finish result
                // is set on that path.
                if (purchaseList != null) {
                    for (Purchase purchase : purchaseList) {
                        handlePurchase(purchase);
                    }
                }
            }

            // The cancel is reported with the library's code and message, tracked as a cancel
            // event, then finished with -3001 and the canceled string.
            @Override
            public void onCanceled(int responseCode, String message) {
                // 上报统计
                RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                        .setErrorDetails(
                                "pay",
                                "google",
                                "" + responseCode,
                                message,
                                getOrderInfo().productId,
                                getOrderInfo().getCooperatorOrderSerial()
                        ));
                MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_cancel");
                vc.setFinishActivityCallbackResult(-3001, context.getString(ResourceUtils.getStringId(context,
                        "bdp_pay_canceled")), getOrderInfo());
            }

            @Override
            public void onFailed(int responseCode, String message) {
                // Same fallback as the query failure, so the report and log always have a message.
                if (TextUtils.isEmpty(message)) {
                    message = "Process purchase failed";
                }
                Logger.d(TAG, responseCode + ": " + message);
                // 上报统计
                RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                        .setErrorDetails(
                                "pay",
                                "google",
                                "" + responseCode,
                                message,
                                getOrderInfo().productId,
                                getOrderInfo().getCooperatorOrderSerial()
                        ));
                vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context,
                        "bdp_pay_failed")), getOrderInfo());
            }
        });
        // The controller is shown only after all listeners are set, so any callback it raises once
        // shown finds them in place.
        mViewCtrlManager.showNext(vc, null);
    }
}
