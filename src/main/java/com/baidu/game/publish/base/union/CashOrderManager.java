/*
 * Finishes a cash order saved in preferences under CashOrderSerial, whose value is an order JSON.
 * checkPendingOrder, or a caller with fresh JSON, enters processOrderJson, which parses the order
 * fields and either clears an order lacking a CashOrder value or asks OrderQueryService for its
 * status. When the status arrives the purchase is reported to BDUnionSDK as succeeded or failed,
 * the saved order is cleared and the optional PayCallback is notified.
 */
package com.baidu.game.publish.base.union;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.bdunion.BDUnionSDK;
import com.baidu.game.publish.base.CancellableCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.payment.model.PayStatus;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.PrefStore;
import com.baidu.game.publish.base.payflow.query.OrderQueryService;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOrderManager {

    public static CashOrderManager getInstance() {
        return CashOrderHolder.INSTANCE;
    }

    private void queryOrderStatus(final Context context, final String cashOrder, final long totalPriceCent,
                                  final int productNum, final String cooperatorOrderSerial, final String merchandiseName,
                                  final String productType, final String payChannel, final PayCallback payCallback) {

        OrderQueryService.sendPayOrder(context, cashOrder,
                CancellableCallback.wrap(new ResultCallback<PayStatus>() {

                    @Override
                    public void onCallback(final int resultCode, final String resultDesc, PayStatus payStatus) {

                        Logger.e("BaiduPublishSDK",
                                "resultCode：" + resultCode + "\tresultDesc：" + resultDesc + "\tOrderStatusResponse：" + payStatus.getStatus());

                        // Status 1 reports the purchase as succeeded and any other status as
                        // failed; totalPriceCent is narrowed to int, so 1999 is sent as 1999 with
                        // the ￥ symbol.
                        if (payStatus.getStatus() == 1) {
                            BDUnionSDK.getReporter().onPurchase(productType, merchandiseName,
                                    cooperatorOrderSerial, productNum,
                                    payChannel, "￥",
                                    (int) totalPriceCent, true);
                        } else {
                            BDUnionSDK.getReporter().onPurchase(productType, merchandiseName,
                                    cooperatorOrderSerial, productNum,
                                    payChannel, "￥",
                                    (int) totalPriceCent, false);
                        }

                        // Clearing happens whatever the status, so checkPendingOrder will not
                        // query this order again.
                        CashOrderManager.this.clearPendingOrder(context);

                        if (payCallback != null) {

                            // onSuccess follows either report, failed purchases included.
                            payCallback.onSuccess();
                        }
                    }
                }));
    }

    public void checkPendingOrder(final Context context) {
        final String cashOrder = PrefStore.getInstance(context).getString("CashOrderSerial");
        Logger.e("BaiduPublishSDK", "check order：" + cashOrder);
        // The saved value is the full order JSON, not a bare serial; an empty string, as
        // clearPendingOrder writes, means nothing is pending.
        if (!TextUtils.isEmpty(cashOrder)) {

            // No callback here, so the outcome is only reported and logged.
            processOrderJson(context, cashOrder, null);

        }
    }

    public void processOrderJson(final Context context, String orderJson, final PayCallback payCallback) {

        String cashOrder = "";
        String payChannel = "";
        String productType = "";

        String merchandiseName = "";
        String cooperatorOrderSerial = "";

        int productNum = 0;
        long totalPriceCent = 0L;

        try {
            // Fields parsed before a failure keep their values
            try {
                JSONObject dataObj = new JSONObject(orderJson);
                cashOrder = dataObj.getString("CashOrder");
                payChannel = dataObj.getString("PayChannel");
                productType = dataObj.getString("ProductType");
                merchandiseName = dataObj.getString("MerchandiseName");
                cooperatorOrderSerial = dataObj.getString("CooperatorOrderSerial");
                productNum = dataObj.getInt("ProductNum");
                totalPriceCent = dataObj.getLong("TotalPriceCent");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Example: invalid JSON throws at construction and leaves cashOrder empty, so the
            // saved order is cleared and onFailure runs; if only ProductNum is missing, the query
            // still runs with productNum 0 and totalPriceCent 0.
            if (TextUtils.isEmpty(cashOrder)) {
                clearPendingOrder(context);
                if (payCallback != null) {

                    payCallback.onFailure();
                }
                return;
            }
            queryOrderStatus(context, cashOrder, totalPriceCent, productNum, cooperatorOrderSerial,
                    merchandiseName, productType, payChannel, payCallback);
        } catch (Exception ex) {
            // Any other exception, such as one from the query call, is only logged and no callback
            // runs.
            Logger.e("BaiduPublishSDK", "查询304:" + ex.getMessage());
        }
    }

    public void clearPendingOrder(Context context) {
        try {
            // An empty string marks no pending order, which checkPendingOrder skips.
            PrefStore.getInstance(context).putString("CashOrderSerial", "");
            Logger.e("BaiduPublishSDK", "clear CashOrderSerial success");
        } catch (Exception ex) {
            Logger.e("BaiduPublishSDK", "清除CashOrderSerial:" + ex.getMessage());
        }
    }

    private static class CashOrderHolder {

        static CashOrderManager INSTANCE = new CashOrderManager();
    }
}
