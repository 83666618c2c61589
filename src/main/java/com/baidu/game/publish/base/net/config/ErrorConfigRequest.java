/*
 * Fetches the server's table of error descriptions from the passport URL and returns it as the
 * result JSONObject.
 */
package com.baidu.game.publish.base.net.config;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;

import org.json.JSONObject;

/**
 * 网络协议：获取服务端错误描述列表
 */
public class ErrorConfigRequest extends ProtocolRequest<JSONObject> {

    private ErrorConfigRequest(Context context, String domain,
                               SessionManager sessionManager) {
        super(context, domain, sessionManager);
    }

    public static ErrorConfigRequest createPassportRequest(Context context) {
        ErrorConfigRequest request = new ErrorConfigRequest(context,
                Constant.BDPLATFORM_PASSPORT_URL, SessionManager.getInstance());
        request.setEncryptType(ENCRYPT_RAW);
        request.setActID((short) 14);
        return request;
    }


    @Override
    protected boolean onParseBody(SessionManager sessionManager,
                                  int resultCode, Pair<String, JSONObject> pair, JSONObject json) {
        super.onParseBody(sessionManager, resultCode, pair, json);

        // Only a status of 0 is inspected: a missing ErrorDescList object puts the absent-field
        // description in pair.first and returns false, while a present one becomes the result with
        // message ok. Any other status returns true and leaves what super.onParseBody put in the
        // pair.
        if (resultCode == 0) {
            JSONObject body = json.optJSONObject("ErrorDescList");
            if (body == null) {
                pair.first = getAbsentErrorDesc("ErrorDescList");
                return false;
            }
            pair.first = "ok";
            pair.second = body;
        }
        return true;
    }

    @Override
    protected String updateURL() {
        if (!TextUtils.isEmpty(
                Constant.BDPLATFORM_PASSPORT_URL)) {
            return Constant.BDPLATFORM_PASSPORT_URL;
        }
        return super.updateURL();
    }
}
