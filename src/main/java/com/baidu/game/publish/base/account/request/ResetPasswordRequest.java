/*
 * Sends an access token, country code and mobile number to the passport endpoint together with an
 * option field, and marks a zero status as "ok". newInstance goes through create with a null
 * security code, so every instance fixes encryption type 4 and action ID 66. onPrepareRequestBody
 * picks between a default option and a caller-given option plus security code.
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

public class ResetPasswordRequest extends ProtocolRequest<Void> {

    private String accessToken;
    private String countryCode;
    private String mobileNo;
    private String option = null;
    private String securityCode;

    private ResetPasswordRequest(Context context, String url, SessionManager sessionManager) {
        super(context, url, sessionManager);
    }

    public static ResetPasswordRequest newInstance(Context context, String accessToken, String countryCode, String mobileNo, String option) {
        return create(context, accessToken, countryCode, mobileNo, option, null);
    }

    /**
     * create is private and its only shown caller is newInstance, which passes null, so
     * securityCode is always null in instances built here.
     */
    private static ResetPasswordRequest create(Context context, String accessToken, String countryCode, String mobileNo, String option, String securityCode) {
        final ResetPasswordRequest request = new ResetPasswordRequest(context, Constant.BDPLATFORM_PASSPORT_URL, SessionManager.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID((short) 66);
        request.countryCode = countryCode;
        request.accessToken = accessToken;
        request.mobileNo = mobileNo;
        request.option = option;
        request.securityCode = securityCode;
        return request;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put("AccessToken", accessToken);
        jsonObject.put("cc", countryCode);
        jsonObject.put("mobileNo", mobileNo);
        // A null option sends "2" with no SecurityCode key; a given option is sent as is, together
        // with SecurityCode taken from securityCode.
        if (option == null) {
            jsonObject.put("option", "2");
        } else {
            jsonObject.put("option", option);
            jsonObject.put("SecurityCode", securityCode);
        }
        return jsonObject;
    }

    @Override
    protected boolean onParseBody(SessionManager sessionManager, int resultCode, Pair<String, Void> result, JSONObject jsonBody) {
        super.onParseBody(sessionManager, resultCode, result, jsonBody);
        // A status of 0 sets result.first to "ok"; every status still returns true, so the
        // superclass result decides the rest.
        if(resultCode == 0) {
            result.first = "ok";
        }
        return true;
    }

    @Override
    protected String updateURL() {
        // Falls back to the superclass URL only when the passport URL constant is empty.
        String baseUrl = Constant.BDPLATFORM_PASSPORT_URL;
        return !TextUtils.isEmpty(baseUrl) ? baseUrl : super.updateURL();
    }
}
