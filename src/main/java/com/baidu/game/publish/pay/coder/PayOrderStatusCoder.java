/*
 * Builds the request that looks up the status of an order by its purchase token and reports only
 * whether the server returned code zero. newInstance sets encryption type 4, the action id and
 * both tokens. The base ProtocolRequest later calls onPrepareRequestBody for the JSON body and
 * onParseBody for the reply.
 */
package com.baidu.game.publish.pay.coder;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.network.model.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrderStatusCoder extends ProtocolRequest<Void> {
    private static final short ACT_ID = 0x13a;

    private String accessToken;
    private String purchaseToken;

    protected PayOrderStatusCoder(Context context, String url, SessionManager sessionManager) {
        super(context, url, sessionManager);
    }

    /**
     * Both tokens are stored as given; neither is checked here.
     */
    public static PayOrderStatusCoder newInstance(Context context, String accessToken, String purchaseToken){
        PayOrderStatusCoder coder = new PayOrderStatusCoder(context, Constant.BDPLATFORM_PAY_URL, SessionManager.getInstance());
        coder.setEncryptType(4);
        coder.setActID(ACT_ID);
        coder.setPurchaseToken(purchaseToken);
        coder.setAccessToken(accessToken);
        return coder;
    }

    public static short getActID(){
        return ACT_ID;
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
        // A null access token is left out of the body.
        if(accessToken != null){
            json.put("AccessToken", accessToken);
        }
        // The purchase token goes out under the OriginSubOrderId key; a null token makes org.json
        // drop the key.
        json.put("OriginSubOrderId", purchaseToken);
        return json;
    }

    @Override
    protected boolean onParseBody(SessionManager sessionManager, int resultCode,
                                  Pair<String, Void> result, JSONObject resultJson) {
        super.onParseBody(sessionManager, resultCode, result, resultJson);
        // The superclass parses the reply first; a zero code then sets result.first to "ok". The
        // return value is true for any code, so callers must inspect result.first.
        if (resultCode == 0) {
            result.first = "ok";
        }
        return true;
    }
}
