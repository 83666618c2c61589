/*
 * Sends an access token to the passport endpoint and reports success through the parsed body.
 * newInstance is the only way to get an instance; it sets encryption type 4, action ID 9 and the
 * token. onPrepareRequestBody places the token under the AccessToken key. On a zero status code
 * onParseBody writes "ok" into the body pair, and updateURL keeps the passport URL unless that
 * constant is empty.
 */
package com.baidu.game.publish.base.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.network.model.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenRequest extends ProtocolRequest<Void> {

    private String accessToken;

    private AccessTokenRequest(Context context, String url, SessionManager sessionManager) {
        super(context, url, sessionManager);
    }

    public static AccessTokenRequest newInstance(Context context, String accessToken) {
        final AccessTokenRequest request = new AccessTokenRequest(context, Constant.BDPLATFORM_PASSPORT_URL, SessionManager.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID((short) 9);
        request.accessToken = accessToken;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("AccessToken", accessToken);
        return jsonObject;
    }

    @Override
    protected boolean onParseBody(SessionManager sessionManager, int resultCode, Pair<String, Void> result, JSONObject jsonBody) {
        super.onParseBody(sessionManager, resultCode, result, jsonBody);
        // Only status 0 marks the result as "ok"; other codes leave result.first as the superclass set
        // it, yet true is still returned.
        if(resultCode == 0) {
            result.first = "ok";
        }
        return true;
    }

    @Override
    protected String updateURL() {
        String baseUrl = Constant.BDPLATFORM_PASSPORT_URL;
        return !TextUtils.isEmpty(baseUrl) ? baseUrl : super.updateURL();
    }
}
