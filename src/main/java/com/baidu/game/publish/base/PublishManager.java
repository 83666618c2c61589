/*
 * Holds, for the whole process, the application context and the game's app key, runs the SDK's
 * application-level start-up, and keeps the platform session whose invalidation is passed on to
 * the game's session-invalid callback.
 */
package com.baidu.game.publish.base;

import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.utils.Logger;

public final class PublishManager {

    private static class InstanceHolder {
        static final PublishManager INSTANCE = new PublishManager();
    }

    private Context context;
    private String appKey;
    private IResponse<Void> invalidPassportCallback;
    // LoginService keeps its listener weakly, so the session is held here.
    private BDPlatformFacade.BDPlatformSession session;

    private PublishManager() {
    }

    public static PublishManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void initialize(Application application) {
        PublishManager manager = getInstance();
        manager.setContext(application.getApplicationContext());
        BDPlatformFacade.initApplication(application);
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setInvalidPassportCallback(IResponse<Void> callback) {
        this.invalidPassportCallback = callback;
        if (session == null) {
            session = new BDPlatformFacade.BDPlatformSession(context, new SessionHandler() {
                @Override
                public void onSessionInvalid(Context ctx, PlatformSession platformSession) {
                    Logger.info("GameService", "session invalid: " + platformSession.getName() + " " + appKey);
                    IResponse<Void> cb = invalidPassportCallback;
                    if (cb != null) {
                        cb.onResponse(ResultCode.SESSION_INVALID, platformSession.getName(), null);
                    }
                }
            });
        }
        session.register(true);
    }

    public void stopSessions() {
        if (session != null) {
            session.register(false);
            session.resetSession();
            session = null;
        }
    }
}
