/*
 * Runs a subscription purchase around a GooglePlaySubsViewController. start wires two listeners
 * into the controller and shows it. The product-details answer fills price data into the order and
 * asks GooglePayActionFactory to create an order; on success the Play purchase dialog opens with
 * the order's ids attached. Each purchase reported back is then confirmed by polling order status
 * a few times with a delay. Outcomes close the controller through setFinishActivityCallbackResult
 * with 0 for success, -3001 for cancel, or -3002 for failure or unknown state, and failures are
 * also reported through RetryScheduler.
 */
package com.baidu.game.publish.pay;

import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.RetryScheduler;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.Scheduler;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.baidu.game.publish.base.payflow.PayStatusCodes;
import com.baidu.game.publish.pay.action.GooglePayActionFactory;

import java.util.List;

public class GooglePlaySubsFlow extends BaseGooglePlayFlow {

    private static final String TAG = "GooglePlayFlow";
    private ViewControllerManager mViewCtrlManager;
    /**
     * Decides how an OK acknowledgement ends: true finishes with success, false finishes with the
     * unknown-state message.
     */
    private boolean hasNotified = false;

    public GooglePlaySubsFlow(ViewControllerManager viewControllerManager) {
        mViewCtrlManager = viewControllerManager;
    }


    @Override
    public void start() {
        // The controller is created only on the first start; later calls reuse it but set both
        // listeners again before it is shown.
        if (vc == null) {
            super.initView(new GooglePlaySubsViewController(mViewCtrlManager));
        }

        vc.setQuerySkuDetailListener(new BaseGooglePlayViewController.QuerySkuDetailListener() {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                // Only the first entry is used, since the query names a single product.
                SkuDetails skuDetails = skuDetailsList.get(0);
                getOrderInfo().setCurrencyCode(skuDetails.getPriceCurrencyCode());
                // Price is converted from micro-units to cents by integer division: 4,990,000
                // micros / 10,000 = 499 cents, and any fraction of a cent is dropped.
                getOrderInfo().setTotalPriceCent(skuDetails.getPriceAmountMicros() / 10000L);
                getOrderInfo().setPeriod(skuDetails.getSubscriptionPeriod());
                /**
                 * 创建订单
                 */
                GooglePayActionFactory.requestCreateSubCode(context, getOrderInfo(), (code, msg, content) -> {
                    if (code == 0) {

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .setObfuscatedAccountId(getOrderInfo().getProductType() + "")
                                .setObfuscatedProfileId(getOrderInfo().getCooperatorOrderSerial())
                                .build();
                        int responseCode = vc.launchBillingFlow(vc.getActivity(), billingFlowParams);
                        // OK only means the dialog opened; the outcome arrives later through the
                        // process-purchase listener. A non-OK launch is tracked and reported but
                        // does not finish the controller here.
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_api_success");
                        } else {
                            String eMsg = "LaunchBillingFlow Failed: " + responseCode;
                            MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_api_failed");
                            RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                                    .setErrorDetails("pay", "google", "" + PayStatusCodes.Result.fail,
                                            eMsg, getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
                        }
                    } else {
                        ToastUtil.show(context, msg);
                        RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                                .setErrorDetails("pay", "google", "" + PayStatusCodes.Result.fail,
                                        "Create order failed", getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
                        GoogleUtils.checkGooglePayAgeLimit(mViewCtrlManager.getActivity(), code, msg, getOrderInfo(), new ResultCallback<PayOrderInfo>() {
                            @Override
                            public void onCallback(int resultCode, String resultMsg, PayOrderInfo payOrderInfo) {
                                vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")), getOrderInfo());
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailed(int responseCode, String message) {
                // An empty message is replaced so the report always carries text before the
                // payment fails with -3002.
                if (TextUtils.isEmpty(message)) {
                    message = "Query Sku failed";
                }
                RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                        .setErrorDetails("pay", "google", "" + responseCode,
                                message, getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
                vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")), getOrderInfo());
            }
        });
        vc.setProcessPurchaseListener(new BaseGooglePlayViewController.ProcessPurchaseListener() {

            @Override
            public void onSuccess(List<Purchase> purchases) {
                // Each purchase is polled separately with four attempts 1.5 seconds apart, and
                // each poll can finish the controller. A null list starts no poll and finishes
                // nothing.
                if (purchases != null) {
                    for (Purchase purchase : purchases) {
                        loopCheckOrderStatus(4, 1500L, purchase);
                    }
                }
            }


            @Override
            public void onCanceled(int resultCode, String message) {
                // A cancel is still reported through RetryScheduler with Play's result code before
                // finishing with -3001 and the canceled text.
                RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                        .setErrorDetails("pay", "google", "" + resultCode,
                                message, getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
                MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_cancel");
                vc.setFinishActivityCallbackResult(-3001, context.getString(ResourceUtils.getStringId(context, "bdp_pay_canceled")), getOrderInfo());
            }


            @Override
            public void onFailed(int responseCode, String message) {
                // As in the query failure, an empty message gets a fixed text so the logged and
                // reported line is never blank.
                if (TextUtils.isEmpty(message)) {
                    message = "Process purchase failed";
                }
                Logger.d(TAG, responseCode + ": " + message);
                RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                        .setErrorDetails("pay", "google", "" + responseCode,
                                message, getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
                vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")), getOrderInfo());
            }
        });
        mViewCtrlManager.showNext(vc, null);
    }

    /**
     * Checks the order status for one purchase token. Code 72002 finishes with success, and any
     * other code retries while attempts remain. Inputs are clamped so at least one request is made
     * and the delay is never negative. Example: (4, 1500) makes up to four requests and waits 1.5
     * s after each of the first three failures, 4.5 s of waiting in total. On the last attempt,
     * codes 72001 and 72003 finish with the unknown-state string; any other code finishes with
     * "code: msg" as the failure text.
     */
    public void loopCheckOrderStatus(int finalRequestTimes, long finalPeriod, Purchase purchase) {
        if (finalRequestTimes < 1) {
            finalRequestTimes = 1;
        }
        if (finalPeriod < 0) {
            finalPeriod = 0;
        }
        // Copies are needed because the lambda and the Runnable can capture only effectively final
        // locals, and the clamping reassigns the parameters.
        final int finalRequestTimes1 = finalRequestTimes;
        final long finalPeriod1 = finalPeriod;
        GooglePayActionFactory.checkOrderStatus(context, purchase.getPurchaseToken(), (code, msg, content) -> {
            Logger.e(TAG, "轮询订单状态 -> " + code + ": " + msg);
            if (code == 72002) {

                MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_success");
                vc.setFinishActivityCallbackResult(0, context.getString(ResourceUtils.getStringId(context, "bdp_pay_success")), getOrderInfo());
            } else {

                // The count drops by one per retry, so this branch runs on the attempt made with a
                // count of 1. Both paths report the failure and differ only in the message handed
                // to the finish callback.
                if (finalRequestTimes1 <= 1) {
                    Logger.e(TAG, "轮询订单状态(final) -> " + code + ": " + msg);
                    String eMsg = code + ": " + msg;
                    if (code == 72001 || code == 72003) {
                        Logger.e(TAG, "onAcknowledgePurchaseResponse:已通知CP，但CP状态未知");
                        RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                                .setErrorDetails("pay", "google", "" + PayStatusCodes.Result.fail,
                                        eMsg, getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
                        vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_unknown")), getOrderInfo());
                    } else {
                        RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                                .setErrorDetails("pay", "google", "" + PayStatusCodes.Result.fail,
                                        eMsg, getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
                        vc.setFinishActivityCallbackResult(-3002, eMsg, getOrderInfo());
                    }

                } else {
                    // poll again after the delay with one attempt fewer
                    Scheduler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int temp = finalRequestTimes1 - 1;
                            // The same purchase token is checked again on every retry; only the
                            // remaining count changes.
                            loopCheckOrderStatus(temp, finalPeriod1, purchase);
                        }
                    }, finalPeriod1);

                }
            }
        });
    }

    /**
     * Handles the Play acknowledgement of a purchase. An OK result ends the payment according to
     * hasNotified. Any other code is reported with the response code and finishes with -3002 and
     * the failed text.
     */
    protected AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                /**
                 * 确认购买成功
                 */
                Logger.e(TAG, "onAcknowledgePurchaseResponse: " + "确认成功" + " -> " + billingResult.getResponseCode());
                // true gives success (0). false finishes with -3002 and the unknown-state string
                // even though Play confirmed the acknowledgement, and the case is also reported
                // through RetryScheduler.
                if (hasNotified) {
                    MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_success");
                    vc.setFinishActivityCallbackResult(0, context.getString(ResourceUtils.getStringId(context, "bdp_pay_success")), getOrderInfo());
                } else {
                    Logger.e(TAG, "onAcknowledgePurchaseResponse:已通知CP，但CP状态未知");
                    RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                            .setErrorDetails("pay", "google", "" + PayStatusCodes.Result.fail,
                                    "支付已确认成功，但CP状态未知", getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
                    vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_unknown")), getOrderInfo());
                }
            } else {
                /**
                 * 确认购买失败
                 */
                Logger.e(TAG, "onAcknowledgePurchaseResponse: " + "确认失败" + " -> " + billingResult.getResponseCode() + ": " + billingResult.getDebugMessage());
                String msg = billingResult.getResponseCode() + ": " + "确认失败";
                RetryScheduler.send(mViewCtrlManager.getActivity(), PerformanceTag.create(102)
                        .setErrorDetails("pay", "google", "" + PayStatusCodes.Result.fail,
                                msg, getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
                vc.setFinishActivityCallbackResult(-3002, context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")), getOrderInfo());
            }
        }
    };
}
