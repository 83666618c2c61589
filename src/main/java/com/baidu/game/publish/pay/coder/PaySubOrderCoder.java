/*
 * Builds the AES-encrypted request that creates a subscription order for a product, built from a
 * PayOrderInfo. newInstance sets the encryption type, action id, order and token. The base
 * ProtocolRequest then calls onPrepareRequestBody to build the body from the order. onParseBody
 * marks a zero result code with "ok".
 */
package com.baidu.game.publish.pay.coder;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.network.model.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class PaySubOrderCoder extends ProtocolRequest<Void> {
    private static final short ACT_ID = 0x136;

    private PayOrderInfo orderInfo;
    private String accessToken;

    protected PaySubOrderCoder(Context context, String url, SessionManager sessionManager) {
        super(context, url, sessionManager);
    }

    /**
     * orderInfo must be non-null: onPrepareRequestBody dereferences it for every order field.
     */
    public static PaySubOrderCoder newInstance(Context context, PayOrderInfo payOrderInfo, String accessToken){
        PaySubOrderCoder coder = new PaySubOrderCoder(context, Constant.BDPLATFORM_PAY_URL, SessionManager.getInstance());
        coder.setEncryptType(ENCRYPT_AES);
        coder.setActID(ACT_ID);
        coder.setOrderInfo(payOrderInfo);
        coder.setAccessToken(accessToken);
        return coder;
    }

    public static short getActID(){
        return ACT_ID;
    }

    public PayOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(PayOrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        JSONObject json = new JSONObject();
        // Without a token the AccessToken key is omitted.
        if(accessToken != null){
            json.put("AccessToken", accessToken);
        }
        // payPlatform and merchandiseName are fixed values, the same for every subscription order.
        json.put("payPlatform", "google");
        json.put("period", orderInfo.getPeriod());
        // The product id fills both subProductId and cpProductId.
        json.put("subProductId", orderInfo.getProductId());
        json.put("cpProductId", orderInfo.getProductId());
        json.put("cpOrderId", orderInfo.getCooperatorOrderSerial());
        json.put("merchandiseName", "订阅");
        // price is the cent total as a string, for example 1299 cents sends "1299".
        json.put("price", String.valueOf(orderInfo.getTotalPriceCent()));
        // The same ext info string fills both pricePeriodType and extendJson; if it is null, both
        // keys are dropped.
        json.put("pricePeriodType", orderInfo.getExtInfo());
        json.put("extendJson", orderInfo.getExtInfo());
        return json;
    }

    @Override
    protected boolean onParseBody(SessionManager sessionManager, int resultCode,
                                  Pair<String, Void> result, JSONObject resultJson) {
        super.onParseBody(sessionManager, resultCode, result, resultJson);
        // The method returns true for any code; only result.first distinguishes a zero code.
        if(resultCode == 0){
            result.first = "ok";
        }
        return true;
    }
}
