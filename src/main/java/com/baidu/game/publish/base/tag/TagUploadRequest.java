/*
 * Protocol request that uploads a batch of PerformanceTag entries. create sets action id 40 and
 * raw encryption. When the body is prepared, the tags are sorted by time and each is converted
 * with one shared date format into the TAGLIST array. The response handler marks code 0 as success
 * and, on 40100, clears Constant.Seda and the login token.
 */
package com.baidu.game.publish.base.tag;

import android.content.Context;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标签上报请求
 */
public class TagUploadRequest extends ProtocolRequest<Void> {
    
    
    public static TagUploadRequest create(Context context, int retryIndex, List<PerformanceTag> tags) {
        TagUploadRequest request = new TagUploadRequest(context);
        request.setActID((short) 40);
        request.setEncryptType(ENCRYPT_RAW);
        // The list is kept by reference and sorted in place later, so it must be mutable and must
        // not be changed elsewhere while the request is sent.
        request.tags = tags;
        return request;
    }
    
    @Override
    protected boolean onParseBody(SessionManager sessionManager, int resultCode, Pair<String, Void> result,
            JSONObject body) {
        super.onParseBody(sessionManager, resultCode, result, body);
        
        // Returns true for every code: only 0 sets the result to "ok", and 40100 drops the stored
        // Seda and token.
        if (resultCode == 0) {
            result.first = "ok";
        } else if (resultCode == 40100) {
            Constant.Seda = null;
            LoginService.getInstance().updateToken(null);
        }
        return true;
    }
    
    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        Collections.sort(tags); // 按发生时间排个序

        // 请求Body格式: {"VER": "1.0.0", "TAGLIST": [{"ID", "TIME", "AccessToken", "ExtendJson"}, ...]}

        JSONObject json = new JSONObject();

        SdkConstantSetting.getInstance().isSupportPerformanceLog();

        json.put("VER", "1.0.0");
        
        JSONArray tagList = new JSONArray();
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; Locale.US
        // keeps the digits ASCII.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        for (PerformanceTag tag : tags) {
            tagList.put(tag.toJson(fmt));
            Logger.log("tag in request. PerformanceTag: " + false + ", "
                    + tag.toLogString(fmt));
        }
        json.put("TAGLIST", tagList);
        
        return json;
    }
    
    private TagUploadRequest(Context context) {
        super(context, Constant.bdPlatformAnalyticsUrl, SessionManager.getInstance());
    }
    
    private List<PerformanceTag> tags;
}
