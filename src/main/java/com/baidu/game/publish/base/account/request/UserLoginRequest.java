/*
 * Shared reply handling for the login-style requests. onParseBody treats 80031 as a failed
 * security check and hands other non-zero codes to onCustomError. For code 0 it reads the common
 * user fields into a new LoginUser, filling gaps from the locally saved user or from defaults.
 * Subclasses then add their own fields through parseUser, which they must override to return a
 * non-null pair, because the base version returns null. The user is persisted, recorded, saved and
 * passed to onSuccess only after every check passes, so a failed parse leaves local state
 * untouched.
 */
package com.baidu.game.publish.base.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONObject;

/**
 * [协议请求] 登录协议请求
 */
class UserLoginRequest extends ProtocolRequest<Object> {
    /**
     * Gates saving and recording the user through SessionManager. It does not gate the
     * LoginUser.save call further down.
     */
    private boolean shouldSaveUser = true;

    protected UserLoginRequest(Context context, String protocolHost, SessionManager sessionManager) {
        super(context, protocolHost, sessionManager);
    }

    private void persistUser(SessionManager ssm, LoginUser loginUser) {
        ssm.saveLoginUser(getAppContext(), loginUser);
    }

    /**
     * Final, so subclasses customise only through parseUser, onCustomError and onSuccess. Any
     * missing or malformed field makes it return false, with msg.first holding the error text.
     */
    @Override
    protected final boolean onParseBody(SessionManager ssm, int ret, Pair<String, Object> msg, JSONObject body) {
        // 解析头部
        super.onParseBody(ssm, ret, msg, body);
        // 80031 is tested before the generic non-zero branch. It returns the whole body in
        // msg.second, so the caller gets the reply data along with the message.
        if (ret == 80031) {
            msg.first = "安全验证不通过";
            msg.second = body;
            return true;
        }
        if (0 != ret) { // 只有0才需要解析
            if (!onCustomError(ssm, ret, msg, body)) {
                return false;
            }
            return true;
        }
        // 要解析body字段：
        // 蓝码uid
        final String uid = JsonUtils.optString(body, "Uid");
        // Uid, HasPhoneNum, AccessToken and IsGuest are required. The other fields read here may
        // be empty.
        if (TextUtils.isEmpty(uid)) {
            msg.first = getAbsentErrorDesc("Uid");
            return false;
        }
        // 蓝码账号名称
        final String accountName = JsonUtils.optString(body, "UserName");
        // 显示的昵称
        final String displayName = JsonUtils.optString(body, "DisplayName");
        // 是否注册帐号
        Boolean isRegister = JsonUtils.optBoolean(body, "rigister");
        // 帐号ID
        final String accountId = JsonUtils.optString(body, "AccountID");
        // 登录类型
        final String loginType = JsonUtils.optString(body, "loginType");
        // 是否绑定手机，0为false，其他为true
        final String hasPhoneNum = JsonUtils.optString(body, "HasPhoneNum");
        if (TextUtils.isEmpty(hasPhoneNum)) {
            msg.first = getAbsentErrorDesc("HasPhoneNum");
            return false;
        }
        // 蓝码登录票据
        final String bdPlatformToken = JsonUtils.optString(body, "AccessToken");
        if (TextUtils.isEmpty(bdPlatformToken)) {
            msg.first = getAbsentErrorDesc("AccessToken");
            return false;
        }
        // 百度accessToken
        final String baiduAccessToken = JsonUtils.optString(body, "Baidu_AccessToken");
        // 百度openid
        final String baiduOauthId = JsonUtils.optString(body, "BaiduOauthID");
        final String ueda = JsonUtils.optString(body, "Ueda");
        LoginUser loginUser = new LoginUser();
        loginUser.setCpUid(uid);
        loginUser.setAccountId(accountId);
        loginUser.setAccountName(accountName);
        try {
            // Any integer other than 0 counts as true, so "2" gives true. A non-number such as
            // "yes" fails the whole parse.
            loginUser.setHasPhoneNum(Integer.parseInt(hasPhoneNum) != 0);
        } catch (NumberFormatException e) {
            msg.first = getFormatErrorDesc("HasPhoneNum");
            return false;
        }
        loginUser.setAccessToken(bdPlatformToken);
        loginUser.setBaiduAccessToken(baiduAccessToken);
        loginUser.setBaiduOauthUid(baiduOauthId);
        // The saved user is loaded once and used only as a fallback. A value from the reply wins,
        // then the local value, then the hard-coded default.
        LoginUser localUser = LoginUser.load(getAppContext());
        if (!TextUtils.isEmpty(loginType)) {
            loginUser.setLoginType(loginType);
        } else if (null != localUser) {
            loginUser.setLoginType(localUser.getLoginType());
        } else {
            // 默认值 loginType为 tel
            loginUser.setLoginType("tel");
        }

        if (!TextUtils.isEmpty(displayName)) {
            loginUser.setDisplayName(displayName);
        } else if (null != localUser) {
            loginUser.setDisplayName(localUser.getDisplayName());
        } else {
            // 默认值 displayName为 NoNull222
            loginUser.setDisplayName("NoNull222");
        }

        if (!TextUtils.isEmpty(ueda)) {
            loginUser.setUeda(ueda);
        }
        String isGuest = JsonUtils.optString(body, "IsGuest");
        if (TextUtils.isEmpty(isGuest)) {
            msg.first = getAbsentErrorDesc("IsGuest");
            return false;
        }
        try {
            loginUser.setGuest(Integer.parseInt(isGuest) != 0);
        } catch (NumberFormatException e) {
            msg.first = getFormatErrorDesc("IsGuest");
            return false;
        }
        if (isRegister != null) {
            loginUser.setRegister(isRegister.booleanValue());
        }
        String isDisableGuestLogin = JsonUtils.optString(body, "IsGuestForbid");
        if (!TextUtils.isEmpty(isDisableGuestLogin)) {
            "null".equals(isDisableGuestLogin);
        }
        // For example, a twelve-character guest display name keeps only its last 8 characters for
        // both the display name and the account name. Names of 8 characters or fewer stay
        // unchanged.
        if (loginUser.isGuest() && !TextUtils.isEmpty(displayName)) {
            // 游客登录时 游客账号 取 displayName 的后8位
            if (displayName.length() > 8) {
                String shortName = displayName.substring(displayName.length() - 8);
                loginUser.setDisplayName(shortName);
                loginUser.setAccountName(shortName);
            }
        }

        // parseUser runs after the common fields are set, so subclasses can read getLoginType()
        // when they build the auto-login token.
        Pair<Boolean, String> result = parseUser(loginUser, body);
        if (!result.first) {
            msg.first = result.second;
            return false;
        }

        // 是否绑定91邮箱
        if (loginUser.getAutoLoginToken().getType() == AccountTasks.accountType) {
            String hasEmail91 = JsonUtils.optString(body, "HasEmail_91");
            if (TextUtils.isEmpty(hasEmail91)) {
                msg.first = getAbsentErrorDesc("HasEmail_91");
                return false;
            }
            try {
                loginUser.setBind91Email(Integer.parseInt(hasEmail91) != 0);
            } catch (NumberFormatException e) {
                msg.first = getFormatErrorDesc("HasEmail_91");
                return false;
            }
        }

        if (shouldSaveUser) {
            // 保存用户到本地
            persistUser(ssm, loginUser);
            ssm.recordLogin(getAppContext(), loginUser);
        }

        // Runs whether or not shouldSaveUser is set, and before onSuccess publishes the user in
        // msg.second.
        loginUser.save(getAppContext());
        onSuccess(ssm, ret, msg, loginUser, body);
        return true;
    }

    protected Pair<Boolean, String> parseUser(LoginUser loginUser, JSONObject body) {
        return null;
    }

    /**
     * The default treats every non-zero code as handled. Returning false makes onParseBody fail.
     */
    protected boolean onCustomError(SessionManager ssm, int ret, Pair<String, Object> msg, JSONObject body) {
        return true;
    }

    /**
     * The default result is the text "ok" with the parsed LoginUser.
     */
    protected void onSuccess(SessionManager ssm, int ret, Pair<String, Object> msg, Object result, JSONObject body) {
        msg.first = "ok";
        msg.second = result;
    }

    @Override
    protected String updateURL() {
        String protocolHost;
        // Uses the fixed passport URL whenever it is non-empty, otherwise falls back to the base
        // class URL.
        if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
            protocolHost = Constant.BDPLATFORM_PASSPORT_URL;
        } else {
            protocolHost = super.updateURL();
        }
        return protocolHost;
    }
}
