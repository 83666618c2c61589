/*
 * Looks up one-time (INAPP) purchases that the Play billing service still holds. When the view is
 * created, it builds a BillingClient that listens for both setup and purchase updates, starts the
 * connection and shows a loading dialog. When setup reports OK, queryPurchases reads the cached
 * purchases and passes the list, or a failure text, to the queryPurchaseListener inherited from
 * the base controller. Later purchase updates go to processPurchaseListener, and consumePurchase
 * or acknowledgePurchase settle single purchases through listeners also held by the base class.
 * Every method here uses the one billingClient created in onCreateView, and onDestory closes it.
 */
package com.baidu.game.publish.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.widget.ProgressDialog;

import java.util.List;

public class GooglePlayCheckViewController extends BaseGooglePlayViewController implements
        BillingClientStateListener,
        PurchasesUpdatedListener {
    private static final String TAG = "GooglePlayCheckViewController";

    /**
     * Created in onCreateView. Every other method uses it without a null check, so none of them
     * may run before the view is created.
     */
    private BillingClient billingClient;
    private BaseGooglePlayViewController vc;
    /**
     * Shown while the purchase lookup runs; hideLoading closes it, and any dismissal reports code
     * -50 to the manager.
     */
    private ProgressDialog loadingDialog;

    public GooglePlayCheckViewController(ViewControllerManager manager) {
        super(manager);
    }

    @Override
    protected View onCreateView(Activity activity) {
        vc = this;
        View v = LayoutInflater
                .from(activity)
                .inflate(ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_google_play_check"),
                        null);
        // Tracked when the screen is built, before the billing connection is attempted.
        MtjAnalytics.getInstance(getActivity()).trackEvent("bd_sdk_pay_start");

        Logger.logInfoTagged(TAG, "ON_CREATE");

        // enablePendingPurchases lets the client accept purchases that are still awaiting payment,
        // and setListener routes every purchase update to onPurchasesUpdated below.
        billingClient = BillingClient
                .newBuilder(getContext())
                // 这里设置 this 监听
                .enablePendingPurchases()
                .setListener(this).build();

        // A newly built client is not connected, so this branch runs on first creation; the setup
        // result arrives asynchronously in onBillingSetupFinished, which starts the query.
        if (!billingClient.isReady()) {
            Logger.logInfoTagged(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }

        // Shown at once; onInitView lets Back dismiss it only after its 5000 ms timer has run.
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.showLoading(null);

        // Any dismissal ends the screen through the manager with code -50, the cancel text and no
        // order info.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getViewControllerManager().setFinishCallbackResult(
                        -50,
                        "取消查询掉单",
                        null);
            }
        });

        return v;
    }

    @Override
    protected void onInitView(Activity act, View view) {
        super.onInitView(act, view);

        // new Handler() binds to the current thread's Looper, and the Runnable runs 5000 ms later
        // to make the dialog dismissable by Back, which then reports -50.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.setDismissOnBack(true);
                    }
                },
                5000);
    }

    /**
     * Synchronous, and it reports only through queryPurchaseListener; with a null listener,
     * results are just logged. A null result and a null list both lead to onFailed, while an empty
     * list still goes to onSuccess.
     */
    private void queryPurchases() {
        if (!billingClient.isReady()) {
            Logger.logErrorTagged(TAG, "queryPurchases: BillingClient is not ready");
            if (queryPurchaseListener != null) {
                queryPurchaseListener.onFailed("BillingClient is not ready");
            }
        }

        // Reads the purchases cached by the Play Store app for one-time products only;
        // subscriptions are not part of this query.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (result == null) {
            Logger.logInfoTagged(TAG, "queryPurchases: null purchase result");
            if (queryPurchaseListener != null) {
                queryPurchaseListener.onFailed("null purchase result");
            }
        } else if (result.getPurchasesList() == null) {
            Logger.logInfoTagged(TAG, "queryPurchases: null purchase list");
            if (queryPurchaseListener != null) {
                queryPurchaseListener.onFailed("null purchase result");
            }
        } else {
            if (queryPurchaseListener != null) {
                Logger.logInfoTagged(TAG, "queryPurchases: purchase list size = " + result.getPurchasesList().size());
                queryPurchaseListener.onSuccess(result.getPurchasesList());
            }
        }
    }

    // ------------------- BillingClientStateListener 回调函数 -----------------------
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int code = billingResult.getResponseCode();
        String message = billingResult.getDebugMessage();

        // Only an OK setup starts the query. Any other code is passed on as "code: message"; for
        // example, a billing-unavailable code 3 gives "3: " followed by the debug message.
        if (code == BillingClient.BillingResponseCode.OK) {
            Logger.logInfoTagged(TAG, "onBillingSetupFinished: is connected!");
            queryPurchases();
        } else {
            Logger.logInfoTagged(TAG, "onBillingSetupFinished: " + code + " " + message);
            if (queryPurchaseListener != null) {
                queryPurchaseListener.onFailed(code + ": " + message);
            }
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logged; the connection is not restarted here.
        Logger.logInfoTagged(TAG, "onBillingServiceDisconnected");
    }

    // -----------------------------------------------------------------------------
    // ------------------- PurchasesUpdatedListener 回调函数 -----------------------
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A null result returns without notifying any listener.
        if (billingResult == null) {
            Logger.logInfoTagged(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int code = billingResult.getResponseCode();
        String message = billingResult.getDebugMessage();

        // OK with a list goes to onSuccess, USER_CANCELED goes to onCanceled, and OK with a null
        // list or any other code goes to onFailed with the raw code and debug message.
        if (code == BillingClient.BillingResponseCode.OK) {
            if (purchases == null) {
                Logger.logInfoTagged(TAG, "onPurchasesUpdated: null purchase list");
                if (processPurchaseListener != null) {
                    processPurchaseListener.onFailed(code, message);
                }
            } else {
                if (processPurchaseListener != null) {
                    Logger.logInfoTagged(TAG, "onPurchasesUpdated: purchase list size = " + purchases.size());
                    processPurchaseListener.onSuccess(purchases);
                }
            }
        } else if (BillingClient.BillingResponseCode.USER_CANCELED == code) {
            Logger.logInfoTagged(TAG, "onSkuDetailsResponse: " + code + " " + message);
            if (processPurchaseListener != null) {
                processPurchaseListener.onCanceled(code, message);
            }
        } else {
            Logger.logInfoTagged(TAG, "onPurchasesUpdated: code = " + code + " message = " + message);
            if (processPurchaseListener != null) {
                processPurchaseListener.onFailed(code, message);
            }
        }
    }

    // -----------------------------------------------------------------------------

    @Override
    protected void onDestory() {
        super.onDestory();

        Logger.logInfoTagged(TAG, "ON_DESTROY");

        // endConnection also releases a client whose setup is still running or failed.
        if (billingClient != null) {
            Logger.logInfoTagged(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    @Override
    public PayOrderInfo getOrderInfo() {
        // orderInfo is inherited; if nothing has set it, an empty PayOrderInfo is created once and
        // kept, so callers never get null.
        if (orderInfo == null) {
            orderInfo = new PayOrderInfo();
        }

        return orderInfo;
    }

    @Override
    protected boolean consumePurchase(Purchase purchase) {
        // Only PURCHASED items are consumed; PENDING and other states return false without
        // contacting the service. true means only that the request was sent, and the outcome
        // arrives at the inherited consumeListener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.consumeAsync(consumeParams, consumeListener);
            return true;
        }

        return false;
    }

    @Override
    protected boolean acknowledgePurchase(Purchase purchase) {
        // Same state rule as consumePurchase; the outcome arrives at the inherited
        // acknowledgePurchaseResponseListener.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    acknowledgePurchaseResponseListener);
            return true;
        }

        return false;
    }

    @Override
    int launchBillingFlow(Activity activity, BillingFlowParams flowParams) {
        // Returns 0 without starting any billing flow.
        return 0;
    }

    @Override
    void hideLoading() {
        // The null check covers calls that come before onCreateView has created the dialog.
        loadStatusHide();

        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }
}
