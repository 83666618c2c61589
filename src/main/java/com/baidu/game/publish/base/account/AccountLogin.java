/*
 * Manages the locally stored login user for guest login, automatic login and the server's
 * guest-login reply. guestLogin creates or reuses a stored LoginUser, marks it as guest, records
 * and saves it, then submits a background init sync. autoLogin replays a stored user to the caller
 * after a delay. handleGuestLoginResult merges a server reply into the stored user. State is
 * shared through LoginUser.load and save, the PrefStore keys "nativeGuest" and "nativeAutoLogin",
 * and the SessionManager singleton, so handleGuestLoginResult only has an effect once some user
 * has been stored.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.account.m.AccountController;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.PrefStore;

import java.util.UUID;

import org.json.JSONObject;

public class AccountLogin {

    /**
     * Only a missing stored user gets a fresh random identity; an existing one keeps its ids and
     * token and is just flagged as guest, so repeated calls reuse the same guest.
     */
    public static void guestLogin(Context context) {

        LoginUser user = LoginUser.load(context);
        if (user == null) {
            user = new LoginUser();
            // A UUID with its dashes removed is 32 hex characters; it serves as both CP uid and
            // account name, and its first 8 characters become the display name.
            String guestName = UUID.randomUUID().toString().replaceAll("-","");
            user.setCpUid(guestName);
            user.setAccountName(guestName);
            user.setDisplayName(guestName.substring(0, 8));
            user.setAccessToken("");
            user.setGuest(true);
            AutoLoginToken autoLoginToken = new AutoLoginToken();
            // Uid and sign start as "0" here; handleGuestLoginResult later replaces this token
            // with one built from the reply's AccountID and AutoLoginSign.
            autoLoginToken.setType(AccountTasks.getAccountType());
            autoLoginToken.setUid("0");
            autoLoginToken.setSign("0");
            user.setAutoLoginToken(autoLoginToken);
            // "nativeGuest" is set true only for a newly created guest; handleGuestLoginResult
            // sets it back to false.
            PrefStore.getInstance(context).putBoolean("nativeGuest",true);
        } else if (!user.isGuest()) {
            user.setGuest(true);
        }


        // Recording and saving happen first, then the session is set to null, then the background
        // sync is submitted; both analytics events fire right after submission without waiting for
        // the sync.
        SessionManager.getInstance().recordLogin(context, user);
        user.save(context);
        SessionManager.getInstance().setSession(null);
        syncPendingLogin(context);
        MtjAnalytics.getInstance(context).trackEvent("guest_set");
        MtjAnalytics.getInstance(context).trackEvent("login_success");
    }

    /**
     * Runs on RequestExecutor's callback pool: the app-init request is sent only when
     * requestWithRetry returns true, and both use noopCallback, so their outcome never reaches the
     * caller.
     */
    private static void syncPendingLogin(final Context context) {
        try {
            RequestExecutor.getCallbackPool().submit(new Runnable() {

                @Override
                public void run() {
                    if (RequestExecutor.requestWithRetry(context, RequestExecutor.noopCallback)) {
                        RequestExecutor.requestAppInit(context, RequestExecutor.noopCallback);
                    }
                }
            });
        } catch (Exception e) {
            // A failure to submit the task is only printed; the guest user already recorded and
            // saved by the caller stays in place.
            e.printStackTrace();
        }

    }

    /**
     * Short-circuits: canAutoLogin is called on the controller only when LoginService reports a
     * logged-in user.
     */
    public static boolean checkLoginState(AccountController controller) {
        return LoginService.getInstance().isLoggedIn() && controller.canAutoLogin();
    }

    /**
     * Returns false at once, never invoking the callback, when no user is stored; otherwise it
     * returns true immediately and delivers the result 1500 ms later on the main looper.
     */
    public static boolean autoLogin(final Context context,  final ResultCallback<Void> callback) {

        LoginUser user = LoginUser.load(context);
        if (user == null) {
            return false;
        }
        Handler mainThread = new Handler(Looper.getMainLooper());
        // The delayed runnable records the stored user with SessionManager and then reports code 0
        // with an empty message and null data; for guests it also tracks a page named by the
        // auto-login token's uid, which guestLogin sets to "0".
        mainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                MtjAnalytics.getInstance(context).trackEvent("autologin_success");
                MtjAnalytics.getInstance(context).trackEvent("autologin_pub_success");

                if (user.isGuest()) {
                    MtjAnalytics.getInstance(context).trackEvent("autologin_guest_success");
                    MtjAnalytics.getInstance(context).trackPage(user.getAutoLoginToken().getUid());
                }

                SessionManager.getInstance().recordLogin(context, user);
                callback.onCallback(0, "", null);
            }
        },1500);
        // These attempt events are logged synchronously, so they always come before the success
        // events fired by the delayed runnable.
        if (user.isGuest()) {
            MtjAnalytics.getInstance(context).trackEvent("autologin_guest");
        } else {
            MtjAnalytics.getInstance(context).trackEvent("autologin_pub");
        }
        return true;
    }

    /**
     * Only removes the "nativeAutoLogin" preference; the stored LoginUser is not touched here.
     */
    public static void clearAutoLogin(Context context) {
        PrefStore.getInstance(context).remove("nativeAutoLogin");
    }

    /**
     * Does nothing when the reply lacks a "guest_login_result" object, when its AccessToken is
     * empty, or when no user is stored; otherwise the stored user is updated in place rather than
     * replaced.
     */
    public static void handleGuestLoginResult(Context context, JSONObject json) {
        JSONObject jsonObject = json.optJSONObject("guest_login_result");
        if (jsonObject != null) {
            String accessToken = JsonUtils.optString(jsonObject,
                    "AccessToken");
            if (!TextUtils.isEmpty(accessToken)) {
                LoginUser newLoginUser = LoginUser.load(context);
                if (newLoginUser == null) {
                    return;
                } else {
                    // Cleared only after a stored user is found, so an ignored reply leaves the
                    // guest flag as it was.
                    PrefStore.getInstance(context).putBoolean("nativeGuest",false);
                }

                newLoginUser.setAccessToken(JsonUtils.optString(jsonObject,
                        "AccessToken"));

                String autoLoginSign = JsonUtils.optString(jsonObject,
                        "AutoLoginSign");
                String accountID = JsonUtils.optString(jsonObject,
                        "AccountID");
                String loginType = JsonUtils.optString(jsonObject,
                        "loginType");

                AutoLoginToken autoLoginToken = new AutoLoginToken();
                autoLoginToken.setType(AccountTasks.getAccountType());
                autoLoginToken.setUid(accountID);
                autoLoginToken.setSign(autoLoginSign);
                // A missing loginType becomes an empty extra on the token, while the user's own
                // login type below is set to the value as returned.
                autoLoginToken.setExtra(loginType == null ? "" : loginType);
                newLoginUser.setAutoLoginToken(autoLoginToken);

                String hasPhoneNum = JsonUtils.optString(jsonObject,
                        "HasPhoneNum");

                String baiduAccessToken = JsonUtils.optString(jsonObject,
                        "Baidu_AccessToken");
                String openID = JsonUtils.optString(jsonObject,
                        "BaiduOauthID");
                String ueda = JsonUtils.optString(jsonObject,
                        "Ueda");
                String accountName = JsonUtils.optString(jsonObject,
                        "UserName");


                String displayName = JsonUtils.optString(jsonObject,
                        "DisplayName");

                newLoginUser.setAccountName(accountName);
                newLoginUser.setAccountId(accountID);

                // Names longer than 8 characters are cut to 8, e.g. a 12-character name keeps its
                // first 8; an empty or missing name keeps the current display name.
                if (displayName != null && displayName.length() > 8) {
                    newLoginUser.setDisplayName(displayName.substring(0,8));
                } else if (!TextUtils.isEmpty(displayName)) {
                    newLoginUser.setDisplayName(displayName);
                }

                // "0" means false and any other integer true; a non-numeric or missing value
                // throws NumberFormatException and leaves the phone flag unchanged.
                try {
                    int phoneValue = Integer.parseInt(hasPhoneNum);
                    boolean realHasPhoneNum;
                    if (phoneValue == 0) {
                        realHasPhoneNum = false;
                    } else {
                        realHasPhoneNum = true;
                    }
                    newLoginUser.setHasPhoneNum(realHasPhoneNum);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                newLoginUser.setBaiduAccessToken(baiduAccessToken);
                newLoginUser.setBaiduOauthUid(openID);
                newLoginUser.setLoginType(loginType);
                // Ueda is only overwritten when the reply carries a non-empty value, whereas the
                // Baidu token, OAuth uid and login type are set even when absent.
                if (!android.text.TextUtils.isEmpty(ueda)) {
                    newLoginUser.setUeda(ueda);
                }

                String isGuestStr = JsonUtils.optString(jsonObject,
                        "IsGuest");
                // Same parsing as HasPhoneNum: 0 clears the guest flag, other integers set it, and
                // an unparsable value keeps the current flag.
                try {
                    int guestValue = Integer.parseInt(isGuestStr);
                    boolean isGuest;
                    if (guestValue == 0) {
                        isGuest = false;
                    } else {
                        isGuest = true;
                    }
                    newLoginUser.setGuest(isGuest);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The updated user is handed to SessionManager and recorded before it is saved to
                // storage.
                SessionManager.getInstance().saveLoginUser(context,newLoginUser);
                SessionManager.getInstance().recordLogin(context, newLoginUser);
                newLoginUser.save(context);

            }
        }
    }
}
