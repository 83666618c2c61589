/*
 * Runs the payment for the product type that GooglePlayFlow maps to 2. start builds the view
 * controller once and attaches listeners for the SKU query and purchase updates, sets the
 * acknowledgement listener, and then shows the controller. Once the SKU is known, the price is
 * copied into the order, a server order is created, and the Play billing flow is launched with the
 * order serial attached. Each returned purchase goes to handlePurchase, and the acknowledgement
 * result decides the final outcome. Success finishes with 0, a cancel with -3001, and every other
 * failure with -3002 plus a 102 tag to RetryScheduler. vc, context and getOrderInfo come from
 * BaseGooglePlayFlow.
 */
package com.baidu.game.publish.pay;

import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.payflow.PayStatusCodes;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.RetryScheduler;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtil;
import com.baidu.game.publish.pay.action.GooglePayActionFactory;

import java.util.List;

public class GooglePlayForeverFlow extends BaseGooglePlayFlow {
    private static final String TAG = "GooglePlayFlow";
    private ViewControllerManager mViewCtrlManager;

    /**
     * Last step of a completed purchase: OK finishes with code 0 and the success text. Any other
     * code is tagged as the code followed by the fixed failure suffix (code 6 gives "6: " plus
     * that suffix) and finishes with -3002.
     */
    protected AcknowledgePurchaseResponseListener acknowledgeListener = result -> {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Logger.logInfoTagged(TAG, "onAcknowledgePurchaseResponse: 确认成功 -> " + result.getResponseCode());
            MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_success");
            vc.setFinishActivityCallbackResult(0,
                    context.getString(ResourceUtils.getStringId(context, "bdp_pay_success")),
                    getOrderInfo());
        } else {
            Logger.logInfoTagged(TAG, "onAcknowledgePurchaseResponse: 确认失败 -> "
                    + result.getResponseCode() + ": " + result.getDebugMessage());
            String message = result.getResponseCode() + ": 确认失败";
            RetryScheduler.send(mViewCtrlManager.getActivity(),
                    PerformanceTag.create(102)
                            .setErrorDetails("pay", "google",
                                    String.valueOf(PayStatusCodes.PayResultStatus.fail),
                                    message,
                                    getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
            vc.setFinishActivityCallbackResult(-3002,
                    context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")),
                    getOrderInfo());
        }
    };

    public GooglePlayForeverFlow(ViewControllerManager mViewCtrlManager) {
        this.mViewCtrlManager = mViewCtrlManager;
    }

    @Override
    public void start() {
        // The controller is built only on the first start; a later start reuses it and just
        // replaces its listeners.
        if (vc == null) {
            super.initView(new GooglePlayForeverViewController(mViewCtrlManager));
        }

        vc.setAcknowledgePurchaseResponseListener(acknowledgeListener);

        // The SKU result drives the rest of the purchase: on success the price is recorded and a
        // server order is created, and on failure the screen finishes with -3002.
        vc.setQuerySkuDetailListener(new BaseGooglePlayViewController.QuerySkuDetailListener() {
            @Override
            public void onSuccess(List<SkuDetails> list) {
                // The list must hold at least one entry; only the first SKU is used for both the
                // price and the billing flow.
                SkuDetails details = list.get(0);
                getOrderInfo().setCurrencyCode(details.getPriceCurrencyCode());
                // 微单位转换为分
                getOrderInfo().setTotalPriceCent(details.getPriceAmountMicros() / 10000L);

                // The order is created only after the price is known, so the request carries the
                // currency and cent amount set above; code 0 means it was accepted.
                GooglePayActionFactory.requestCreateOrderCode(context, getOrderInfo(), (code, message, data) -> {
                    if (code == 0) {
                        // The product type goes into the account id and the cooperator serial into
                        // the profile id, and Play returns both on the resulting Purchase's
                        // account identifiers.
                        BillingFlowParams params = BillingFlowParams.newBuilder()
                                .setSkuDetails(details)
                                .setObfuscatedAccountId(getOrderInfo().getProductType() + "")
                                .setObfuscatedProfileId(getOrderInfo().getCooperatorOrderSerial())
                                .build();
                        int launchResult = vc.launchBillingFlow(vc.getActivity(), params);
                        // 0 counts as a launched flow. The final outcome comes later through the
                        // process-purchase listener, so no finish result is set in either branch
                        // here.
                        if (launchResult == 0) {
                            MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_api_success");
                        } else {
                            String launchMessage = "LaunchBillingFlow Failed: " + launchResult;
                            MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_api_failed");
                            RetryScheduler.send(mViewCtrlManager.getActivity(),
                                    PerformanceTag.create(102)
                                            .setErrorDetails("pay", "google",
                                                    String.valueOf(PayStatusCodes.PayResultStatus.fail),
                                                    launchMessage,
                                                    getOrderInfo().productId,
                                                    getOrderInfo().getCooperatorOrderSerial()));
                        }
                    } else {
                        // The server's message is shown and tagged, and then the age-limit check
                        // runs; whatever it reports back, the screen finishes with -3002.
                        ToastUtil.show(context, message);
                        String failedText = context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed"));
                        RetryScheduler.send(mViewCtrlManager.getActivity(),
                                PerformanceTag.create(102)
                                        .setErrorDetails("pay", "google",
                                                String.valueOf(PayStatusCodes.PayResultStatus.fail),
                                                "Create order failed" + failedText,
                                                getOrderInfo().productId,
                                                getOrderInfo().getCooperatorOrderSerial()));
                        GoogleUtils.checkGooglePayAgeLimit(mViewCtrlManager.getActivity(), code, message,
                                getOrderInfo(), new ResultCallback<PayOrderInfo>() {
                                    @Override
                                    public void onCallback(int resultCode, String resultMessage, PayOrderInfo info) {
                                        vc.setFinishActivityCallbackResult(-3002,
                                                context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")),
                                                getOrderInfo());
                                    }
                                });
                    }
                });
            }

            @Override
            public void onFailed(int code, String message) {
                // A blank message is replaced so the tag always carries text; the raw query code
                // is used as the status.
                if (TextUtils.isEmpty(message)) {
                    message = "Query Sku failed";
                }
                RetryScheduler.send(mViewCtrlManager.getActivity(),
                        PerformanceTag.create(102)
                                .setErrorDetails("pay", "google", String.valueOf(code), message,
                                        getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
                vc.setFinishActivityCallbackResult(-3002,
                        context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")),
                        getOrderInfo());
            }
        });

        // Receives the purchase updates that the controller forwards from the billing client.
        vc.setProcessPurchaseListener(new BaseGooglePlayViewController.ProcessPurchaseListener() {
            @Override
            public void onSuccess(List<Purchase> list) {
                // Each purchase is handled separately; a null list returns without finishing the
                // screen.
                if (list != null) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                }
            }

            @Override
            public void onCanceled(int code, String message) {
                // A cancel is tagged with the billing code rather than the fail status and
                // finishes with -3001 and the cancel text.
                RetryScheduler.send(mViewCtrlManager.getActivity(),
                        PerformanceTag.create(102)
                                .setErrorDetails("pay", "google", String.valueOf(code), message,
                                        getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
                MtjAnalytics.getInstance(context).trackEvent("bd_sdk_pay_cancel");
                vc.setFinishActivityCallbackResult(-3001,
                        context.getString(ResourceUtils.getStringId(context, "bdp_pay_canceled")),
                        getOrderInfo());
            }

            @Override
            public void onFailed(int code, String message) {
                // Same default-text rule as the SKU failure; the code and message are also logged
                // as an error before the -3002 finish.
                if (TextUtils.isEmpty(message)) {
                    message = "Process purchase failed";
                }
                Logger.logErrorTagged(TAG, code + ": " + message);
                RetryScheduler.send(mViewCtrlManager.getActivity(),
                        PerformanceTag.create(102)
                                .setErrorDetails("pay", "google", String.valueOf(code), message,
                                        getOrderInfo().productId, getOrderInfo().getCooperatorOrderSerial()));
                vc.setFinishActivityCallbackResult(-3002,
                        context.getString(ResourceUtils.getStringId(context, "bdp_pay_failed")),
                        getOrderInfo());
            }
        });

        // Shown only after every listener above is attached.
        mViewCtrlManager.showNext(vc, null);
    }
}
