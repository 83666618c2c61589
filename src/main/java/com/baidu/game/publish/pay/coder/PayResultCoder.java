/*
 * Builds the request that reports a completed store purchase back to the pay server, sending the
 * package name, product id and purchase token. newInstance sets the token, encryption type 4, the
 * action id, the order and the purchase token. The base ProtocolRequest then builds the body with
 * onPrepareRequestBody and reads the reply in onParseBody. Only the product id is taken from the
 * order; the package name comes from the SessionManager passed in at build time.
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

public class PayResultCoder extends ProtocolRequest<Void> {
    private static final short ACT_ID = 0x18d;

    private PayOrderInfo orderInfo;
    private String accessToken;
    private String purchaseToken;

    protected PayResultCoder(Context context, String url, SessionManager sessionManager) {
        super(context, url, sessionManager);
    }

    /**
     * orderInfo must be non-null, because onPrepareRequestBody calls getProductId on it.
     */
    public static PayResultCoder newInstance(Context context, PayOrderInfo payOrderInfo,
                                             String accessToken, String purchaseToken) {
        PayResultCoder coder = new PayResultCoder(context, Constant.BDPLATFORM_PAY_URL, SessionManager.getInstance());
        coder.setAccessToken(accessToken);
        coder.setEncryptType(4);
        coder.setActID(ACT_ID);
        coder.setOrderInfo(payOrderInfo);
        coder.setPurchaseToken(purchaseToken);
        return coder;
    }

    public static short getActID() {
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

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        JSONObject json = new JSONObject();
        // A null access token leaves the AccessToken key out.
        if (accessToken != null) {
            json.put("AccessToken", accessToken);
        }
        json.put("PayID", "1604");
        // The package name comes from the SessionManager that the base class passes in, not from
        // this object's fields.
        json.put("PackageName", sessionManager.getPackageName());
        json.put("ProductId", orderInfo.getProductId());
        // A null purchase token drops the Token key, since org.json's put removes a key whose
        // value is null.
        json.put("Token", purchaseToken);

        return json;
    }

    @Override
    protected boolean onParseBody(SessionManager sessionManager, int resultCode, Pair<String,
            Void> result, JSONObject resultJson) {
        super.onParseBody(sessionManager, resultCode, result, resultJson);
        // Returns true whatever the code; "ok" in result.first is the only sign of a zero result
        // code.
        if (resultCode == 0) {
            result.first = "ok";
        }
        return true;
    }
}
