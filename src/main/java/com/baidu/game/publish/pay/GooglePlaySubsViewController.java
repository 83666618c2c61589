/*
 * Runs one subscription purchase through the Play Billing client and reports each billing outcome
 * to listeners held by the base controller. onCreateView builds the client, registers this object
 * as its purchase listener and starts the connection. A successful setup then queries details for
 * the order's single product id, and the answer goes to querySkuDetailListener. Purchases started
 * through launchBillingFlow come back in onPurchasesUpdated and go to processPurchaseListener. The
 * cancel button reports a cancel result to the view controller manager, and onDestory ends the
 * connection, so one client serves one controller's life.
 */
package com.baidu.game.publish.pay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.Collections;
import java.util.List;

public class GooglePlaySubsViewController extends BaseGooglePlayViewController
        implements
        PurchasesUpdatedListener,
        BillingClientStateListener,
        SkuDetailsResponseListener {

    private static final String TAG = "GooglePlaySubsViewController";

    /**
     * Created in onCreateView and read by querySkuDetails, launchBillingFlow and onDestory, so
     * these assume onCreateView has already run.
     */
    private BillingClient billingClient;

    private TextView btnCancel;

    /**
     * Set to this in onCreateView so the cancel listener can reach the controller's context.
     */
    private GooglePlaySubsViewController vc;

    public GooglePlaySubsViewController(ViewControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    @Override
    protected View onCreateView(final Activity activity) {
        vc = this;
        View contentView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayout(getContext(), "bdp_view_controller_google_play_billing"), null);

        btnCancel = (TextView) contentView.findViewById(ResourceUtils.getId(getContext(), "tv_cancel"));

        // The start event is tracked before the billing connection begins, so it counts every time
        // the view opens, including ones where setup later fails.
        MtjAnalytics.getInstance(getActivity()).trackEvent("bd_sdk_pay_start");
        Logger.error(TAG, "ON_CREATE");
        // The purchase listener is this controller, so every purchase result for this client
        // arrives in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(getContext()).enablePendingPurchases().setListener(this).build();
        // A new client is not ready, so the connection is started here and setup finishes
        // asynchronously in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Logger.error(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
        return contentView;
    }

    @Override
    protected void onInitView(Activity activity, View contentView) {
        super.onInitView(activity, contentView);
        // Depends on btnCancel having been found in onCreateView; if the view is inited first,
        // this line throws a NullPointerException.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // recharge cancel
                getViewControllerManager().setFinishCallbackResult(-3001,
                        vc.getContext().getString(ResourceUtils.getStringId(vc.getContext(), "bdp_pay_canceled")),
                        getOrderInfo());

            }
        });
    }

    /** 查询当前订阅商品的详情 */
    private void querySkuDetails() {
        Logger.error(TAG, "querySkuDetails");
        // Queries the subscription type with a one-element list built from the order's product id;
        // this reads orderInfo directly, so the order must be set before setup finishes.
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS)
                .setSkusList(Collections.singletonList(orderInfo.getProductId())).build();
        Logger.error(TAG, "querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(skuDetailsParams, this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.error(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Only a successful setup moves on to the details query; any other code goes to the
        // purchase listener's onFailed, and nothing is queried.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            querySkuDetails();
        } else {
            if (null != processPurchaseListener) {
                processPurchaseListener.onFailed(responseCode, debugMessage);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // A disconnect is only logged, and no reconnection is tried, so later calls see a client
        // that is not ready.
        Logger.error(TAG, "onBillingServiceDisconnected");
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (null == billingResult) {
            Logger.error(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // OK with a null list is reported as a failure that keeps the OK code; OK with a list,
        // even an empty one, is passed to onSuccess unchanged.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            if (null == purchases) {
                Logger.debug(TAG, "Google play内购商品未配置");
                Logger.error(TAG, "onPurchasesUpdated: null purchase list");
                if (null != processPurchaseListener) {
                    processPurchaseListener.onFailed(responseCode, debugMessage);
                }
            } else {
                if (null != processPurchaseListener) {
                    processPurchaseListener.onSuccess(purchases);
                }
            }
        } else if (BillingClient.BillingResponseCode.USER_CANCELED == responseCode) {
            // Handle an error caused by a user cancelling the purchase flow.
            Logger.error(TAG,
                    "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
            // A user cancel is kept apart from other errors so the listener can tell it from a
            // failure.
            if (null != processPurchaseListener) {
                processPurchaseListener.onCanceled(responseCode, debugMessage);
            }
        } else {
            // Handle any other error codes.
            Logger.error(TAG,
                    "onPurchasesUpdated: code = " + responseCode + " message = " + debugMessage);
            if (null != processPurchaseListener) {
                processPurchaseListener.onFailed(responseCode, debugMessage);
            }
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A null result returns early, so no listener is called for that query.
        if (null == billingResult) {
            Logger.error(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Logger.error(TAG,
                        "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (skuDetailsList == null) {
                    Logger.debug(TAG,"onSkuDetailsResponse: Found null SkuDetails. ");
                    if (null != querySkuDetailListener) {
                        querySkuDetailListener.onFailed(responseCode, debugMessage);
                    }
                } else {
                    Logger.error(TAG,
                            "onSkuDetailsResponse: Found " + skuDetailsList.size() + " SkuDetails. ");
                    if (null != querySkuDetailListener) {
                        // One product id is queried, so one entry is expected; for example, an id
                        // not configured as a subscription gives an OK code with 0 entries, which
                        // is reported as onFailed with "Found 0 SkuDetails".
                        if (skuDetailsList.size() > 0) {
                            querySkuDetailListener.onSuccess(skuDetailsList);
                        } else {
                            querySkuDetailListener.onFailed(responseCode, "Found 0 SkuDetails");
                        }
                    }
                }
                break;
            // A user cancel falls through to the default branch, so every non-OK code, cancel
            // included, reaches onFailed with its own code and debug message.
            case BillingClient.BillingResponseCode.USER_CANCELED:
            default:
                Logger.debug(TAG,
                        "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                if (null != querySkuDetailListener) {
                    querySkuDetailListener.onFailed(responseCode, debugMessage);
                }
                break;
        }
    }

    @Override
    protected int launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams) {
        int result;
        String sku = billingFlowParams.getSku();
        Logger.error(TAG, "launchBillingFlow: sku: " + sku);
        // A client that is not ready is only logged; launchBillingFlow is still called, and its
        // response code is what the caller receives.
        if (!billingClient.isReady()) {
            Logger.debug(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        result = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Logger.error(TAG,
                "launchBillingFlow: BillingResponse " + result + " " + debugMessage);
        return result;
    }

    @Override
    void hideLoading() {
        loadStatusHide();
    }

    @Override
    protected void onDestory() {
        super.onDestory();
        Logger.error(TAG, "ON_DESTROY");
        // The connection is ended only when the client reports ready, and the client is not
        // rebuilt afterwards, so this controller cannot bill again after destruction.
        if (billingClient.isReady()) {
            Logger.error(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }

    @Override
    public PayOrderInfo getOrderInfo() {
        // Lazily creates an empty order so callers such as the cancel handler always get a
        // non-null object, which also becomes the stored order.
        if (null == orderInfo) {
            orderInfo = new PayOrderInfo();
        }
        return orderInfo;
    }
}
