/*
 * Builds and parses the announcement protocol request. create targets OperationConfig.announceUrl
 * and sets action id 200 and AES encryption. onPrepareRequestBody sends the token, the orientation
 * and the push identifiers. onParseBody turns a successful reply into an Announcement and copies
 * its landscape flag into OperationConfig.
 */
package com.baidu.game.publish.base.operation.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.operation.OperationConfig;
import com.baidu.game.publish.base.operation.model.Announcement;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.PrefStore;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnounceRequest extends ProtocolRequest<Announcement> {
    /**
     * Sent as AccessToken in the body. AnnounceLauncher fills it with LoginService's user id.
     */
    private String accessToken;

    private int screenOrient;

    private AnnounceRequest(Context context) {
        super(context, OperationConfig.announceUrl, SessionManager.getInstance());
    }

    public static AnnounceRequest create(Context context, String accessToken, int screenOrient) {
        AnnounceRequest request = new AnnounceRequest(context);
        request.setActID((short) 200);
        request.setEncryptType(ENCRYPT_AES);
        request.accessToken = accessToken;
        request.screenOrient = screenOrient;
        return request;
    }

    @Override
    protected boolean onParseBody(SessionManager sessionManager, int actID, Pair<String,
            Announcement> response, JSONObject jsonContent) {
        super.onParseBody(sessionManager, actID, response, jsonContent);
        // Only actID 0 builds a result; any other actID leaves response untouched and still
        // returns true after the superclass parse.
        if (actID == 0) {
            String operateUrl = JsonUtils.optString(jsonContent, "OperateUrl");
            // OperateUrl and Screen_Landscape_Flag are required: if either is missing or empty, an
            // error description goes into response.first and the method returns false. AnnounceUrl
            // and UnRead are optional.
            if (TextUtils.isEmpty(operateUrl)) {
                //公告活动地址为空
                response.first = getAbsentErrorDesc("OperateUrl");
                return false;
            }

            Number screenLandscapeFlag = JsonUtils.optNumber(jsonContent, "Screen_Landscape_Flag");
            if (screenLandscapeFlag == null) {
                response.first = getAbsentErrorDesc("Screen_Landscape_Flag");
                return false;
            }
            String announceUrl = JsonUtils.optString(jsonContent, "AnnounceUrl");

            // 是否有未读公告
            Number unread = JsonUtils.optNumber(jsonContent, "UnRead");

            Announcement announcement = new Announcement();
            announcement.setOperateUrl(operateUrl);
            announcement.setLandscapeFlag(screenLandscapeFlag.intValue());
            announcement.setAnnounceUrl(announceUrl);
            // A missing UnRead defaults to 0, so a reply with OperateUrl "x" and
            // Screen_Landscape_Flag 1 yields unread 0 and landscape flag 1.
            announcement.setUnread(unread != null ? unread.intValue() : 0);
            // Parsing also has a side effect: the flag is written into a static field of
            // OperationConfig.
            OperationConfig.landscapeFlag = announcement.getLandscapeFlag();
            // response.first carries "ok" on success and an error text on failure; response.second
            // is set only on success.
            response.first = "ok";
            response.second = announcement;
        }
        return true;
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("AccessToken", accessToken);

        body.put("Screen_Orient", screenOrient);
        Context context = getAppContext();
        // Account types two or four send the Firebase token as PushChannelId and no PushUserId;
        // other types send both push ids read from PrefStore.
        if (AccountTasks.isAccountTypeTwoOrFour()) {
            body.put("PushChannelId",
                    PrefStore.getInstance(context).getPushFirebaseToken(context));
        } else {
            body.put("PushUserId", PrefStore.getInstance(context).getPushUserId(context));
            body.put("PushChannelId", PrefStore.getInstance(context).getPushChannelId(context));
        }
        return body;
    }
}
