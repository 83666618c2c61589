/*
 * Runs one heartbeat per start request. onStartCommand accepts only the tick action, and
 * handleTick checks foreground state, session and network before sending a heartbeat for the
 * logged-in user. Each failed check stops the service at once, and a sent heartbeat stops it from
 * the request callback, so a tick is a short-lived run.
 */
package com.baidu.game.publish.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.net.session.HeartbeatRequest;
import com.baidu.game.publish.base.net.session.KeepAliveManager;
import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.NetUtils;

/**
 * 处理tick动作的服务，每次tick发送一次心跳后停止。
 */
public final class BDPlatformService extends Service {
    /**
     * 调度一次
     */
    private void handleTick() {
        try {

            /**安全策略**/
            KeepAliveManager.check(this);

            /* 如果应用不在前台就退出定时器 */
            if (!AppInfo.isAppInForeground(this)) {
                // Being in the background, having no session or having no network each end the run
                // before any request is built.
                Logger.debug(BDPlatformService.class.getSimpleName(), "application background, quit");
                this.stopSelf();
                return;
            }
            //检查对象不存在就退出
            if (SessionManager.getInstance().getSession() == null) {
                this.stopSelf();
                return;
            }
            //检查网络不存在就退出
            if (!NetUtils.isNetworkAvailable(this)) {
                this.stopSelf();
                return;
            }
            // The heartbeat carries the user ID that LoginService holds at the moment it is sent.
            HeartbeatRequest request = HeartbeatRequest
                    .newInstance(this, LoginService.getInstance().getUserId());
            Logger.info("BDGameSDKLog", "发送心跳");
            // The callback is wrapped for the main thread and stops the service whatever code it
            // receives, whether success or failure.
            RequestExecutor.create().request(request, MainThreadCallback.wrap(new ResultCallback<Void>() {

                @Override
                public void onCallback(int code, String msg, Void entity) {
                    BDPlatformService.this.stopSelf();
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any start without an intent, or with another action, is ignored and the service stops
        // itself.
        if (intent != null && "com.baidu.platformsdk.BDPlatformService.tick".equals(intent.getAction())) {
            handleTick();
        } else {
            this.stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.debug(BDPlatformService.class.getSimpleName(), "destroy");
        super.onDestroy();
    }
}
