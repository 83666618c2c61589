/*
 * Keeps the app's single in-memory logged-in user and announces changes to it through broadcasts
 * that setPackage limits to this app. Persistence goes to a PassportStore, and whether a save
 * succeeded also decides whether auto-login stays enabled. Logging out first tells the weakly held
 * invalid-login listener, then clears the user and broadcasts the logout. switchLoginUser instead
 * picks a login, guest-upgrade or account-conversion broadcast by comparing the old and new users.
 * Every method that reads or replaces the user field is synchronized on the singleton.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.request.AccessTokenRequest;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.session.task.RequestTask;
import com.baidu.game.publish.base.session.task.TaskRunner;
import com.baidu.game.publish.base.net.session.HeartbeatRequest;
import com.baidu.game.publish.base.net.session.KeepAliveManager;
import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.TimeUtils;

import java.lang.ref.WeakReference;

public class LoginService {
    private LoginUser loginUser;
    private PassportStore store = new PassportStore();
    /**
     * Held weakly so that registering does not keep the listener alive; the caller must keep its
     * own strong reference, or notifications stop without any error.
     */
    private WeakReference<LoginInvalidListener> invalidListener;
    private ResultCallback<Long> resultCallback;

    /**
     * Read once when the singleton is created, and handed to the store's configure by
     * clearAccount.
     */
    private int loginMode = AccountTasks.accountType;

    private LoginService() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization runs that creation once even when calls overlap.
     */
    private static class SingletonHolder {
        static LoginService instance = new LoginService();
    }

    public static LoginService getInstance() {
        return SingletonHolder.instance;
    }

    private void logoutUser(Context context) {
        // This must run before the field is cleared, because notifyLoginStateInvalid returns early
        // when no user is set, so the listener would otherwise never hear of the logout.
        notifyLoginStateInvalid(context, "主动退出");
        if (loginUser != null) {
            loginUser = null;
            // The logout is broadcast only when a user was actually present.
            broadcastLogout(context);
        }
    }

    /**
     * Sends the shared login action with result_code -1003 and a localized logout text.
     * broadcastLogin uses the same action with code 0, so receivers tell the two apart by
     * result_code.
     */
    private static void broadcastLogout(Context context) {
        Logger.e("GameService", "brocastLogout :");
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.login");
        intent.putExtra("result_code", -1003);
        intent.putExtra("result_desc", context.getString(ResourceUtils.getStringId(context, "bdp_passport_logout")));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void broadcastLogin(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.login");
        intent.putExtra("result_code", 0);
        intent.putExtra("result_desc", context.getString(ResourceUtils.getStringId(context, "bdp_passport_login")));
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void broadcastGuestUpgrade(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.guest2fullmember");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void broadcastConvertToBaidu(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.intent.convert2baiduaccount");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void setAutoLoginEnabled(Context context, boolean enabled) {
        AppInfo.setAutoLogin(context, Boolean.valueOf(enabled));
    }

    /**
     * Fires the server request with a null callback, so its outcome is never observed and the
     * local logout goes ahead regardless.
     */
    private static void requestLogout(Context context, String token) {
        AccessTokenRequest request = AccessTokenRequest.newInstance(context, token);
        RequestTask task = new RequestTask(context, request, null);
        new TaskRunner(context, task).start();
    }

    /**
     * Does nothing when no callback is set; otherwise it posts to the main looper through a new
     * Handler, and the reply always carries an empty message string.
     */
    public synchronized void notifyCallback(final int code, final long time) {
        if (resultCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.onCallback(code, "", time);
                }
            });
        }
    }

    public void registerCallback(ResultCallback<Void> callback) {}

    /**
     * The listener runs on the caller's thread while the service lock is held. Nothing happens
     * when no user is logged in, no listener is registered, or the listener has been
     * garbage-collected.
     */
    public synchronized void notifyLoginStateInvalid(Context context, String msg) {
        Logger.e("GameService", "notifyLoginStateInvalid  loginUser : " + (loginUser == null));
        if (loginUser == null) {
            return;
        } else {
            Logger.e("GameService", "LoginStateInvalid InvalidListener  : " + (invalidListener == null));
            WeakReference<LoginInvalidListener> ref = invalidListener;
            if (ref == null) {
                return;
            }

            LoginInvalidListener listener = ref.get();
            Logger.e("GameService", "LoginStateInvalid listener  : " + (listener == null));
            if (listener != null) {
                listener.onLoginInvalid(context, msg);
            }
        }
    }

    /**
     * Sends one heartbeat immediately, keyed by getUserId, which is the current access token or
     * null. The response is ignored and the method returns true whatever happens.
     */
    public boolean startHeartbeat(final Context context) {
        HeartbeatRequest heartbeatRequest = HeartbeatRequest.newInstance(context, getInstance().getUserId());
        Logger.e("BDGameSDKLog", "登录成功立即触发一次心跳");
        RequestExecutor.create().request(heartbeatRequest, MainThreadCallback.wrap(new ResultCallback<Void>() {
            @Override
            public void onCallback(int code, String msg, Void result) {
            }
        }));
        return true;
    }

    /**
     * Drops only the in-memory user; the stored passport file is left untouched.
     */
    public void clearAccount(Context context) {
        store.configure(context, loginMode);
        clearLoginUser(context);
    }

    public synchronized void logout(Context context) {
        logoutUser(context);
    }

    /**
     * With no current user, or one whose access token is empty, the new user is installed without
     * any broadcast.
     */
    public synchronized void switchLoginUser(Context context, LoginUser newUser) {
        LoginUser oldUser;
        if ((oldUser = this.loginUser) == null || oldUser != null && TextUtils.isEmpty(oldUser.getAccessToken())) {
            this.loginUser = newUser;
            return;
        }

        boolean switchToFullMember = false;
        boolean convertToBaidu = false;
        // Equal cpUid means the same account is changing form. Example: an old guest and a new
        // non-guest with equal cpUid broadcast guest2fullmember. An old token whose extra is "tel"
        // converts only when AccountTasks reports type two or four and the new user is not a
        // guest. Any other equal-cpUid pair converts. A different or null cpUid falls through to a
        // plain login broadcast.
        if (this.loginUser != null && this.loginUser.getCpUid() != null && this.loginUser.getCpUid().equals(newUser.getCpUid())) {
            if (this.loginUser.isGuest() && newUser.isNotGuest()) {
                switchToFullMember = true;
            } else if ("tel".equals(this.loginUser.getAutoLoginToken().getExtra())) {
                if (AccountTasks.isAccountTypeTwoOrFour() && newUser.isNotGuest()) {
                    convertToBaidu = true;
                }
            } else {
                convertToBaidu = true;
            }
        }

        // The user is replaced before broadcasting, so receivers that query the service see the
        // new user.
        this.loginUser = newUser;
        if (switchToFullMember) {
            broadcastGuestUpgrade(context);
        } else if (convertToBaidu) {
            broadcastConvertToBaidu(context);
        } else {
            Logger.log("触发切换账号");
            broadcastLogin(context);
        }
    }

    /**
     * Auto-login stays on only if the store accepted the user. savePassport refuses third-party
     * users, so saving one turns auto-login off.
     */
    public void saveLoginUser(Context context, LoginUser loginUser) {
        setAutoLoginEnabled(context, persistUser(context, loginUser));
        AppInfo.saveLoginType(context, loginUser.getAutoLoginToken().getType());
    }

    public boolean persistUser(Context context, LoginUser loginUser) {
        return store.savePassport(context, loginUser, TimeUtils.currentTime());
    }

    public synchronized boolean isLoggedIn() {
        return loginUser != null;
    }

    public synchronized LoginUser getLoginUser() {
        return loginUser;
    }

    /**
     * Local teardown: it stops the heartbeat and the session but, unlike logout, sends no
     * broadcast and does not notify the invalid listener.
     */
    public synchronized void reset(Context context) {
        KeepAliveManager.stopHeartbeat(context);
        SessionManager.getInstance().setSession(null);

        if (loginUser != null) {
            loginUser = null;
        }
    }

    /**
     * Returns the user's access token, the same value that heartbeat and logout requests carry.
     */
    public synchronized String getUserId() {
        return loginUser == null ? null : loginUser.getAccessToken();
    }

    /**
     * Returns the ueda value, which updateToken replaces.
     */
    public synchronized String getAccessToken() {
        return loginUser == null ? null : loginUser.getUeda();
    }

    public synchronized void updateToken(String token) {
        if (loginUser != null) {
            loginUser.setUeda(token);
        }
    }

    /**
     * Stamps the matching stored passport with timeStamp and empties its sign, so hasToken becomes
     * false for it.
     */
    public void saveAutoLoginToken(Context context, AutoLoginToken newToken, long timeStamp) {
        store.refreshSignMillis(context, newToken, timeStamp);
    }

    /**
     * Auto-login is turned off even when nobody is logged in. With a user, the server request goes
     * out before local state is cleared, because the request needs the current token.
     */
    public synchronized boolean performLogout(Context context) {
        setAutoLoginEnabled(context, false);
        if (loginUser == null) {
            return false;
        }
        requestLogout(context, loginUser.getAccessToken());
        logoutUser(context);
        return true;
    }

    /**
     * Returns whether a user was present; it sends no broadcast and tells no listener.
     */
    public synchronized boolean clearLoginUser(Context context) {
        if (loginUser == null) {
            return false;
        }
        loginUser = null;
        return true;
    }

    /**
     * Returns null when auto-login is disabled or when the newest stored entry has no signed
     * token.
     */
    public Passport getPassport(Context context) {
        return store.loadLatestPassport(context);
    }

    /**
     * Looks up by token regardless of the auto-login flag.
     */
    public Passport findPassport(Context context, AutoLoginToken token) {
        return store.findPassport(context, token);
    }

    /**
     * Passing null unregisters the current listener.
     */
    public synchronized void setInvalidListener(LoginInvalidListener listener) {
        if (listener == null) {
            invalidListener = null;
            return;
        }
        invalidListener = new WeakReference<>(listener);
    }
}
