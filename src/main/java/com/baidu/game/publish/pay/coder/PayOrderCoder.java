/*
 * Builds the AES-encrypted request that creates a one-off payment order on the pay URL, and reads
 * back only whether the server accepted it. Callers get an instance from newInstance, which sets
 * the encryption type, action id, order and token before the request runs. The base
 * ProtocolRequest then calls onPrepareRequestBody to build the JSON body and onParseBody with the
 * reply. Both hooks read the orderInfo and accessToken fields set by the factory.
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

public class PayOrderCoder extends ProtocolRequest<Void> {
    /**
     * Action id that newInstance passes to setActID; getActID exposes the same value.
     */
    private static final short ACT_ID = 0x18b;

    private PayOrderInfo orderInfo;
    private String accessToken;

    protected PayOrderCoder(Context context, String url, SessionManager sessionManager) {
        super(context, url, sessionManager);
    }

    /**
     * The constructor is protected, so this factory is the normal entry point; orderInfo must be
     * non-null before the body is built.
     */
    public static PayOrderCoder newInstance(Context context, PayOrderInfo payOrderInfo, String accessToken){
        PayOrderCoder coder = new PayOrderCoder(context, Constant.BDPLATFORM_PAY_URL, SessionManager.getInstance());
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
        // A null token leaves the AccessToken key out instead of sending it.
        if(accessToken != null){
            json.put("AccessToken", accessToken);
        }
        // PayType, PayID, MerchandiseName, CpRate and the three empty-string fields are fixed for
        // every order this coder sends.
        json.put("PayType", "10008");
        json.put("PayID", "1604");
        json.put("CooperatorOrderSerial", orderInfo.getCooperatorOrderSerial());
        json.put("MerchandiseName", "金币");
        // TotalAmount and BankAmount carry the same cent total as a string, so an order of 600
        // cents sends "600" for both.
        json.put("TotalAmount", String.valueOf(orderInfo.getTotalPriceCent()));
        json.put("BankAmount", String.valueOf(orderInfo.getTotalPriceCent()));
        json.put("CpRate", "1");
        // CpUid and Uid are both filled from getCpUid.
        json.put("CpUid", String.valueOf(orderInfo.getCpUid()));
        json.put("Uid", String.valueOf(orderInfo.getCpUid()));
        json.put("ActionInfo", "");
        json.put("MergePayment", "");
        json.put("CallbackURL", "");
        // With org.json, putting a null value removes the key, so a null product type, currency
        // code or ext info is simply absent from the body.
        json.put("SubProductType", orderInfo.getProductType());
        json.put("CurrencyCode", orderInfo.getCurrencyCode());
        json.put("ExtInfo", orderInfo.getExtInfo());
        return json;
    }

    @Override
    protected boolean onParseBody(SessionManager sessionManager, int resultCode,
                                  Pair<String, Void> result, JSONObject resultJson) {
        super.onParseBody(sessionManager, resultCode, result, resultJson);
        // The method returns true for every result code; only a zero code overwrites result.first
        // with "ok" after the superclass has parsed the reply.
        if(resultCode == 0){
            result.first = "ok";
        }
        return true;
    }
}
