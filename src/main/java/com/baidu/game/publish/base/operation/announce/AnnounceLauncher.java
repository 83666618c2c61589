/*
 * Starts the asynchronous fetch of announcement data. It builds a request from the login state and
 * the screen orientation, then hands the request to a request executor along with the caller's
 * callback wrapped by MainThreadCallback.wrap.
 */
package com.baidu.game.publish.base.operation.announce;

import android.content.Context;

import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.operation.model.Announcement;
import com.baidu.game.publish.base.operation.request.AnnounceRequest;

public class AnnounceLauncher {
    /**
     * 发送请求获取公告信息
     */
    public static boolean requestAnnounce(Context context, int screenOrient, ResultCallback<Announcement> callback) {
        // The user id from LoginService is what gets sent as the request's AccessToken field.
        String accessToken = LoginService.getInstance().getUserId();
        AnnounceRequest request = AnnounceRequest.create(context, accessToken, screenOrient);
        RequestExecutor.create().request(request, MainThreadCallback.wrap(callback));
        // Returns true whatever happens; the result arrives only through the callback.
        return true;
    }
}
