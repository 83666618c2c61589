/*
 * Fetches the user's subscription orders and turns the server's subList field into a list of
 * SubOrder objects. One factory adds a product-type filter and the other sends no filter. Both set
 * encryption type 4 and the action id. onPrepareRequestBody builds the body from the two fields.
 * onParseBody parses the reply into result.second when the result code is zero.
 */
package com.baidu.game.publish.pay.coder;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.pay.model.SubOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaySubListCoder extends ProtocolRequest<List<SubOrder>> {
    private static final short ACT_ID = 0x137;

    private String accessToken;
    private String subProductType;

    protected PaySubListCoder(Context context, String url, SessionManager sessionManager) {
        super(context, url, sessionManager);
    }

    /**
     * Use this overload to filter by subscription product type; the filter is sent only if it is
     * non-empty.
     */
    public static PaySubListCoder newInstance(Context context, String subProductType, String accessToken) {
        PaySubListCoder coder = new PaySubListCoder(context, Constant.BDPLATFORM_PAY_URL, SessionManager.getInstance());
        coder.setAccessToken(accessToken);
        coder.setEncryptType(4);
        coder.setSubProductType(subProductType);
        coder.setActID(ACT_ID);
        return coder;
    }

    /**
     * subProductType stays null here, so the body has no SubProductType key and no filter is sent.
     */
    public static PaySubListCoder newInstance(Context context, String accessToken) {
        PaySubListCoder coder = new PaySubListCoder(context, Constant.BDPLATFORM_PAY_URL, SessionManager.getInstance());
        coder.setAccessToken(accessToken);
        coder.setEncryptType(4);
        coder.setActID(ACT_ID);
        return coder;
    }

    public static short getActID() {
        return ACT_ID;
    }


    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSubProductType() {
        return subProductType;
    }

    public void setSubProductType(String subProductType) {
        this.subProductType = subProductType;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        JSONObject json = new JSONObject();
        if (this.accessToken != null) {
            json.put("AccessToken", this.accessToken);
        }
        // TextUtils.isEmpty treats null and "" alike, so neither adds the key.
        if (!TextUtils.isEmpty(this.subProductType)) {
            json.put("SubProductType", this.subProductType);
        }
        return json;
    }

    @Override
    protected boolean onParseBody(SessionManager sessionManager, int resultCode,
                                  Pair<String, List<SubOrder>> result, JSONObject resultJson) {
        super.onParseBody(sessionManager, resultCode, result, resultJson);
        // On a non-zero code the method skips parsing and returns true, with result.second left
        // unset by this class.
        if (resultCode == 0) {
            // subList arrives as a string holding a JSON array, not as a nested array, so it is
            // read as text and parsed below.
            String subList = JsonUtils.optString(resultJson, "subList");
            // A missing or empty subList fails the call with the absent-field message and returns
            // false.
            if (TextUtils.isEmpty(subList)) {
                result.first = this.getAbsentErrorDesc("subList");
                return false;
            }
            JSONArray array = null;
            List<SubOrder> list = new ArrayList<SubOrder>();
            try {
                // "[]" is non-empty text and parses to a zero-length array, so the loop never runs
                // and the call succeeds with an empty list.
                array = new JSONArray(subList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    JSONObject extendJson;
                    // An absent or empty extendJson becomes an empty JSONObject; any other text
                    // must itself be valid JSON.
                    if(TextUtils.isEmpty(jsonObject.optString("extendJson"))){
                        extendJson = new JSONObject();
                    }else {
                        extendJson = new JSONObject(jsonObject.optString("extendJson"));
                    }
                    // Missing numeric fields fall back to zero through optLong and optInt; missing
                    // string fields become "".
                    list.add(new SubOrder(jsonObject.optString("subProductId"), jsonObject.optString("subProductId"),
                            jsonObject.optLong("subStartTimeMs"), jsonObject.optLong("subEndTimeMs"),
                            jsonObject.optString("cpOrderId"), jsonObject.optString("subPlatform"),
                            jsonObject.optInt("subProductType"), extendJson));
                }
            } catch (JSONException e) {
                // Any JSONException, whether in the outer array, an element or an element's
                // extendJson, discards the whole list rather than keeping the entries parsed so
                // far.
                e.printStackTrace();
                array = null;
            }
            // array is null only when the catch block ran; the next lines then report the same
            // absent-field error as an empty subList.
            if (array == null) {
                result.first = this.getAbsentErrorDesc("subList");
                return false;
            }
            // Success publishes both the "ok" marker and the parsed list.
            result.first = "ok";
            result.second = list;
        }
        return true;
    }
}
