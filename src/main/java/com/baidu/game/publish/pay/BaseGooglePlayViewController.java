/*
 * Abstract view controller for Google Play billing screens. Flows register their callbacks through
 * the setters, and subclasses invoke them as SKU queries, purchase queries, the billing flow,
 * consumption and acknowledgement finish. It also holds the order passed in the hosting activity's
 * intent, and declares the hooks flows use to launch billing and hide loading.
 */
package com.baidu.game.publish.pay;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;

import java.util.List;

abstract class BaseGooglePlayViewController extends BaseViewController {

    protected BaseGooglePlayViewController.QuerySkuDetailListener querySkuDetailListener;
    protected BaseGooglePlayViewController.QueryPurchaseListener queryPurchaseListener;
    protected ConsumeResponseListener consumeListener;
    protected AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    protected BaseGooglePlayViewController.ProcessPurchaseListener processPurchaseListener;

    /**
     * Field initializers run after super(manager) returns, so getActivity() must already be usable
     * at that point; the value is null when the intent has no "order" extra.
     */
    protected PayOrderInfo orderInfo = getActivity().getIntent().getParcelableExtra("order");

    /**
     * Constructor of BaseGooglePlayViewController.
     *
     * @param manager the ViewController manager
     */
    public BaseGooglePlayViewController(ViewControllerManager manager) {
        super(manager);
    }

    /**
     * Subclasses supply the order; BaseGooglePlayFlow.getOrderInfo falls back to an empty one when
     * this returns null.
     */
    abstract PayOrderInfo getOrderInfo();

    public void setQuerySkuDetailListener(BaseGooglePlayViewController.QuerySkuDetailListener listener) {
        this.querySkuDetailListener = listener;
    }

    public void setConsumeListener(ConsumeResponseListener listener) {
        this.consumeListener = listener;
    }

    public void setAcknowledgePurchaseResponseListener(AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener) {
        this.acknowledgePurchaseResponseListener = acknowledgePurchaseResponseListener;
    }

    public void setProcessPurchaseListener(BaseGooglePlayViewController.ProcessPurchaseListener listener) {
        this.processPurchaseListener = listener;
    }

    public void setQueryPurchaseListener(BaseGooglePlayViewController.QueryPurchaseListener listener) {
        this.queryPurchaseListener = listener;
    }

    abstract int launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams);

    abstract void hideLoading();
    // 消耗
    protected boolean consumePurchase(Purchase purchase) {
        // By default this does nothing and returns false. BaseGooglePlayFlow.handlePurchase calls
        // it and ignores the return value, so a subclass has to override it for a purchase to be
        // consumed.
        return false;
    }
    // 确认
    protected boolean acknowledgePurchase(Purchase purchase) {
        // Same default as consumePurchase: handlePurchase relies on an override for
        // acknowledgement to happen.
        return false;
    }

    public interface QuerySkuDetailListener {
        void onSuccess(List<SkuDetails> skuDetails);

        void onFailed(int errorCode, String errorDesc);
    }

    public interface QueryPurchaseListener {
        void onSuccess(List<Purchase> purchaseList);

        void onFailed(String errorDesc);
    }

    public interface ProcessPurchaseListener {
        void onSuccess(List<Purchase> purchaseList);

        /**
         * Cancellation is kept apart from failure so that a flow can report it with its own result
         * code, as GooglePlayCheck does with -3001 against -3002.
         */
        void onCanceled(int errorCode, String errorDesc);

        void onFailed(int errorCode, String errorDesc);
    }
}
