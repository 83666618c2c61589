/*
 * Static entry points for account operations. Most build a request object, wrap it in a
 * RequestTask and start a TaskRunner, returning the runner as a Cancellable; the modify, SMS,
 * verify and check calls instead send through a new RequestExecutor with the callback passed
 * through MainThreadCallback.wrap. Operations tied to the current user read its id from
 * LoginService and return false, sending nothing and never calling back, when there is none. The
 * account type is read once from Constant into a shared static field that the type checks compare
 * against.
 */
package com.baidu.game.publish.base.account.task;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.account.AutoLoginToken;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.account.request.AutoLoginRequest;
import com.baidu.game.publish.base.account.request.CheckAccountRequest;
import com.baidu.game.publish.base.account.request.ModeRequest;
import com.baidu.game.publish.base.account.request.ModifyRequest;
import com.baidu.game.publish.base.account.request.PasswordRequest;
import com.baidu.game.publish.base.account.request.ResetPasswordRequest;
import com.baidu.game.publish.base.account.request.SilentLoginRequest;
import com.baidu.game.publish.base.account.request.TokenLoginRequest;
import com.baidu.game.publish.base.account.request.VerifyRequest;
import com.baidu.game.publish.base.authenticate.data.AuthenticateRequest;
import com.baidu.game.publish.base.authenticate.data.AuthenticateResult;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.session.task.Cancellable;
import com.baidu.game.publish.base.session.task.CallableTask;
import com.baidu.game.publish.base.session.task.RequestTask;
import com.baidu.game.publish.base.session.task.TaskRunner;

import java.util.concurrent.Callable;

public class AccountTasks {

    /**
     * Initialised when the class loads; it is public and non-final, so any assignment changes
     * getAccountType and both type checks.
     */
    public static int accountType = Constant.getAccountType();

    /**
     * Starts the given task at once and returns its runner, so the caller can cancel it later.
     */
    public static <T> Cancellable runAccountTask(Context context, BaseAccountTask task) {
        TaskRunner runner = new TaskRunner(context, task);
        runner.start();
        return runner;
    }

    public static int getAccountType() {
        return accountType;
    }

    /**
     * True for account types 2 and 4 only; every other value, including 1, gives false.
     */
    public static boolean isAccountTypeTwoOrFour() {
        return accountType == 2 || accountType == 4;
    }

    public static boolean isAccountTypeOne() {
        return accountType == 1;
    }

    /**
     * The raw RequestTask accepts the Object callback for an AutoLoginRequest, and the started
     * runner is returned for cancellation.
     */
    @SuppressWarnings({"rawtypes"})
    public static Cancellable autoLogin(Context context, String userName,
                                        AutoLoginToken autoLoginToken, ResultCallback<Object> callback) {
        AutoLoginRequest request = AutoLoginRequest.create(context, userName,
                autoLoginToken);

        @SuppressWarnings("unchecked")
        RequestTask task = new RequestTask(context, request, callback);
        TaskRunner runner = new TaskRunner(context, task);
        runner.start();
        return runner;
    }

    /**
     * Differs from autoLogin only in building a TokenLoginRequest from the same user name and
     * token.
     */
    @SuppressWarnings({"rawtypes"})
    public static Cancellable tokenLogin(Context context, String userName,
                                         AutoLoginToken autoLoginToken, ResultCallback<Object> callback) {
        TokenLoginRequest request = TokenLoginRequest.create(context, userName,
                autoLoginToken);

        @SuppressWarnings("unchecked")
        RequestTask task = new RequestTask(context, request, callback);
        TaskRunner runner = new TaskRunner(context, task);
        runner.start();
        return runner;
    }

    /**
     * Delegates straight to the LoginService singleton and returns its result.
     */
    public static boolean logout(Context context) {
        return LoginService.getInstance().performLogout(context);
    }

    public static boolean startHeartbeat(Context context) {
        return LoginService.getInstance().startHeartbeat(context);
    }

    /**
     * Real-name authentication after a login failed: the login does not stand, so the user is
     * dropped locally.
     */
    public static boolean onAuthenticateFailed(Context context) {
        return LoginService.getInstance().clearLoginUser(context);
    }

    /**
     * The passport lookup sits inside the Callable, so the LoginService call is deferred until the
     * task executes it; its result reaches the caller through the MainThreadCallback wrapper.
     */
    public static void fetchAccountInfo(final Context context,
                                        ResultCallback<Passport> callback) {
        CallableTask<Passport> task = new CallableTask<Passport>(
                new Callable<Passport>() {
                    @Override
                    public Passport call() throws Exception {
                        return LoginService.getInstance().getPassport(context);
                    }
                }, MainThreadCallback.wrap(callback));
        task.execute();
    }

    /**
     * False when nobody is logged in; otherwise the user's phone flag, which
     * handleGuestLoginResult sets from HasPhoneNum.
     */
    public static boolean hasBindPhoneNum() {
        LoginUser loginUser = LoginService.getInstance().getLoginUser();

        if (loginUser == null) {
            return false;
        }

        return loginUser.isHasPhoneNum();
    }

    public static Cancellable authenticate(Context context, String accessToken, String from,
                                           int money, ResultCallback<AuthenticateResult> callback) {
        AuthenticateRequest request = AuthenticateRequest.newInstance(context,
                accessToken, from);
        // money is not a factory parameter, so it is assigned on the request after creation and
        // before the task is built.
        request.money = money;
        RequestTask<AuthenticateResult> task = new RequestTask<>(context,
                request, callback);
        TaskRunner runner = new TaskRunner(context, task);
        runner.start();
        return runner;
    }

    public static Cancellable silentLogin(Context context,
                                          ResultCallback<Object> callback) {
        SilentLoginRequest request = SilentLoginRequest.create(context);

        @SuppressWarnings("unchecked")
        RequestTask<Object> task = new RequestTask<>(context, request, callback);
        TaskRunner runner = new TaskRunner(context, task);
        runner.start();
        return runner;
    }

    /**
     * Always returns true, since the request starts regardless; success or failure arrives only
     * through the callback.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean login(Context context, String loginType,
                                      String loginData, ResultCallback<Object> callback) {
        PasswordRequest request = PasswordRequest.newInstance(context,
                loginType, loginData);
        TaskRunner runner;
        RequestTask task = new RequestTask(context, request, callback);
        runner = new TaskRunner(context, task);
        runner.start();

        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean loginWithMode(Context context, String loginType,
                                              String loginData, int mode, ResultCallback<Object> callback) {
        PasswordRequest request = PasswordRequest.newInstance(context,
                loginType, loginData);

        // verifyState carries the mode; otherwise this matches login, including the unconditional
        // true result.
        request.verifyState = mode;

        RequestTask task = new RequestTask(context, request, callback);

        TaskRunner runner = new TaskRunner(context, task);
        runner.start();

        return true;
    }

    /**
     * Needs a logged-in user: without a user id it returns false and the callback is never called.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean updateAccount(Context context, String loginType,
                                        String loginData, int mode,
                                        ResultCallback<Object> callback) {
        final String userId = LoginService.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        ModeRequest request = ModeRequest.newInstance(context, userId, loginType,
                loginData);

        request.verifyState = mode;

        RequestTask task = new RequestTask(context, request, callback);

        TaskRunner runner = new TaskRunner(context, task);
        runner.start();

        return true;
    }

    /**
     * Sent through a new RequestExecutor instead of a TaskRunner, so no Cancellable is returned,
     * only true once a logged-in user id is found.
     */
    public static boolean modifyAccount(Context context, String countryCode,
                                        String mobileNo, String code,
                                        ResultCallback<Object> callback) {
        final String userId = LoginService.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        ModifyRequest request = ModifyRequest.create(context, userId,
                countryCode, mobileNo, code);
        RequestExecutor.create().request(request, MainThreadCallback.wrap(callback));
        return true;
    }

    public static boolean modifyAccountWithFlag(Context context,
                                                String countryCode, String mobileNo, String code, int flag,
                                                ResultCallback<Object> callback) {
        String userId = LoginService.getInstance().getUserId();

        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        ModifyRequest request = ModifyRequest.create(context, userId,
                countryCode, mobileNo, code);
        // Setting verifyState from the flag is the only difference from modifyAccount.
        request.verifyState = flag;
        RequestExecutor.create().request(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * Unlike the other phone operations, no logged-in user is required: the user id is passed as
     * an empty string and the method always returns true.
     */
    public static boolean sendSmsCode(Context context, String countryCode,
                                        String mobileNo, String option, final ResultCallback<Void> callback) {
        ResetPasswordRequest request = ResetPasswordRequest.newInstance(context, "",
                countryCode, mobileNo, option);
        RequestExecutor.create().request(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * Returns false without a logged-in user id; otherwise the request is sent and true is
     * returned before any result arrives.
     */
    public static boolean verifyCode(Context context, Integer optType,
                                     String verifyType, String verifyData, final ResultCallback<Void> callback) {
        String userId = LoginService.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        VerifyRequest request = VerifyRequest.create(context, userId,
                optType, verifyType, verifyData);
        RequestExecutor.create().request(request, MainThreadCallback.wrap(callback));
        return true;
    }

    /**
     * Checks the given verification type and data against the logged-in user's id; false if there
     * is none.
     */
    public static boolean checkAccount(Context context, String verifyType,
                                       String verifyData, ResultCallback<Object> callback) {
        final String userId = LoginService.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        }
        CheckAccountRequest request = CheckAccountRequest.create(context,
                userId, verifyType, verifyData);
        RequestExecutor.create().request(request, MainThreadCallback.wrap(callback));
        return true;
    }

}
