/*
 * Sends an age value with the access token to the pay server and reports success only when the
 * result code is zero. newInstance writes the fields directly, because the class has no setters.
 * onPrepareRequestBody builds the body from them. updateURL picks the configured pay URL when one
 * is set.
 */
package com.baidu.game.publish.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.network.model.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayAgeLimitCoder extends ProtocolRequest<String> {
    private static final short ACT_ID = 0x198;

    private String age;
    private String accessToken;

    protected SetPayAgeLimitCoder(Context context, String url, SessionManager sessionManager) {
        super(context, url, sessionManager);
    }

    /**
     * The age is a string and is sent as given; it is not parsed or range-checked here.
     */
    public static SetPayAgeLimitCoder newInstance(Context context, String accessToken, String age){
        SetPayAgeLimitCoder coder = new SetPayAgeLimitCoder(context, Constant.BDPLATFORM_PAY_URL, SessionManager.getInstance());
        coder.setEncryptType(ENCRYPT_AES);
        coder.accessToken = accessToken;
        coder.setActID(ACT_ID);
        coder.age = age;
        return coder;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        JSONObject json = new JSONObject();
        // Both keys are put unconditionally, but org.json drops a key whose value is null, so a
        // null age or token is simply absent.
        json.put("age", age);
        json.put("AccessToken", accessToken);
        return json;
    }

    @Override
    protected boolean onParseBody(SessionManager sessionManager, int resultCode, Pair<String,
            String> result, JSONObject resultJson) {
        // The superclass parser is not called and result is never written; the boolean return is
        // the only outcome.
        return resultCode == 0;
    }

    @Override
    protected String updateURL() {
        // An empty or null configured URL falls back to the URL chosen by the base class.
        if (!TextUtils.isEmpty(Constant.BDPLATFORM_PAY_URL)) {
            return Constant.BDPLATFORM_PAY_URL;
        }
        return super.updateURL();
    }
}
