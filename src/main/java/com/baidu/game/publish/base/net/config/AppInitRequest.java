/*
 * Initialisation request to the passport URL whose response sets guest mode, third-party login
 * keys and the login list. The request body reports a first login by a locally created guest and
 * the preferred account type. On a status of 0 the response fields are copied into the
 * SdkConstantSetting singleton; that singleton is then serialised, encoded and saved in
 * preferences, and the full JSON goes to AccountLogin for guest-login handling. TaskRunner sends
 * it after the key exchange succeeds, and its result code decides whether the task goes on.
 */
package com.baidu.game.publish.base.net.config;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.account.AccountLogin;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.net.session.crypto.ConfigCodec;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.PrefStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化请求，获取游客模式状态等游戏配置信息
 */
public class AppInitRequest extends ProtocolRequest<Void> {

    private AppInitRequest(Context context, String host, SessionManager sessionManager) {
        super(context, host, sessionManager);
    }

    /**
     * Factory used by TaskRunner.checkGuest; it fixes the encryption type and action id for this
     * protocol.
     */
    public static AppInitRequest createGuestConfigRequest(Context context) {
        AppInitRequest request = new AppInitRequest(
                context, Constant.BDPLATFORM_PASSPORT_URL, SessionManager.getInstance());
        request.setEncryptType(ENCRYPT_AES);
        request.setActID((short) 0);
        return request;
    }


    /**
     * Writes the singleton with Java serialisation, passes the bytes through ConfigCodec.encode
     * and stores them under ConstantSetting as a String built with the platform default charset.
     * An IOException before the store only prints the stack trace, and with no singleton nothing
     * happens.
     */
    private void saveConstantSetting() {
        if (SdkConstantSetting.getInstance() != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream;
            try {
                objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                objectOutputStream.writeObject(SdkConstantSetting.getInstance());
                String encodedSetting = new String(ConfigCodec.encode(byteArrayOutputStream.toByteArray()));
                PrefStore.getInstance(getAppContext()).putString(
                        "ConstantSetting", encodedSetting);
                byteArrayOutputStream.close();
                objectOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the whole response, not only the guest block, to AccountLogin.handleGuestLoginResult.
     */
    private void applyLoginConfig(JSONObject json) {
        AccountLogin.handleGuestLoginResult(getAppContext(), json);
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager sessionManager)
            throws JSONException {
        JSONObject body = new JSONObject();

        // The guest first-login fields are added only when all of these hold: the nativeGuest
        // preference is true, and a stored user exists, is a guest, has no access token and has a
        // non-empty cp uid. Example: a locally saved guest with a cp uid but no token gets
        // isGuestFirstLogin true, cpId and userName; once a token is stored, these fields are left
        // out.
        boolean isNativeGuest = PrefStore.getInstance(getAppContext()).getBoolean("nativeGuest");
        if (isNativeGuest) {
            LoginUser user = LoginUser.load(getAppContext());
            if (user != null && user.isGuest() && TextUtils.isEmpty(user.getAccessToken()) && !TextUtils.isEmpty(user.getCpUid())) {
                body.put("isGuestFirstLogin", "true");
                body.put("cpId", user.getCpUid());
                body.put("userName", user.getDisplayName());
            }
        }

        // Always sent, as the decimal string of the static AccountTasks.accountType value at the
        // time of the request.
        body.put("accountTypePrefer", String.valueOf(AccountTasks.accountType));
        return body;
    }

    @Override
    protected boolean onParseBody(SessionManager sessionManager,
                                  int resultCode, Pair<String, Void> pair, JSONObject json) {
        // The base parse runs first; this override only adds side effects and always returns true,
        // so parsing here never fails the request.
        super.onParseBody(sessionManager, resultCode, pair, json);

        if (resultCode == 0) {
            JSONObject gameGuestJson;
            // Each guest-config field is read as a string and stored as is, except gray_mode: only
            // the exact value 1 turns it on, so a missing or any other value sets it false.
            if ((gameGuestJson = json.optJSONObject("sdk_guest_config")) != null) {
                String showLoginDefault = JsonUtils.optString(gameGuestJson, "show_login_default");
                String supportGuest = JsonUtils.optString(gameGuestJson,
                        "support_guest");
                String registDefault = JsonUtils.optString(gameGuestJson,
                        "regist_default");
                String upgradeDefault = JsonUtils.optString(gameGuestJson,
                        "upgrade_default");
                String allowGuestPay = JsonUtils.optString(gameGuestJson,
                        "allow_guest_pay");
                String dontNeedNotifyCp = JsonUtils.optString(gameGuestJson,
                        "dont_need_notify_cp");
                String grayMode = JsonUtils.optString(gameGuestJson,
                        "gray_mode");
                SdkConstantSetting.getInstance().setGrayMode("1".equals(
                        grayMode));
                SdkConstantSetting.getInstance().setShowLoginDefault(showLoginDefault);

                SdkConstantSetting.getInstance().setSupportGuest(supportGuest);
                SdkConstantSetting.getInstance().setRegistDefault(registDefault);
                SdkConstantSetting.getInstance().setUpgradeDefault(upgradeDefault);
                SdkConstantSetting.getInstance().setAllowGuestPay(allowGuestPay);
                SdkConstantSetting.getInstance().setDontNeedNotifyCp(dontNeedNotifyCp);
            }
            JSONObject appSdkConfigJson;
            //保存应用配置信息
            JSONObject appSdkConfigAndroidJson;
            //第三方登录配置信息对象
            if ((appSdkConfigJson = json.optJSONObject("appSdkConfig")) != null &&
                    (appSdkConfigAndroidJson = appSdkConfigJson.optJSONObject("android")) != null) {
                JSONObject googleJson;
                //保存google第三方登录信息
                if ((googleJson = appSdkConfigAndroidJson.optJSONObject("google")) != null) {
                    String clientId = JsonUtils.optString(googleJson, "clientId");
                    SdkConstantSetting.getInstance().setGoogleClientId(clientId);
                }
                //保存line第三方登录信息
                JSONObject lineJson;
                if ((lineJson = appSdkConfigAndroidJson.optJSONObject("line")) != null) {
                    String channelId = JsonUtils.optString(lineJson, "channelId");
                    SdkConstantSetting.getInstance().setLineChannelId(channelId);
                }
                //保存appsFlyer的数据
                JSONObject appsFlyerJson;
                if ((appsFlyerJson = appSdkConfigAndroidJson.optJSONObject("appsflyer")) != null) {
                    String appsFlyerDevKey = JsonUtils.optString(appsFlyerJson, "appsFlyerDevKey");
                    SdkConstantSetting.getInstance().setAppsFlyerDevKey(appsFlyerDevKey);
                }
                //保存QQ的数据
                JSONObject qqJson;
                // For this block, clientId is stored as the app id and clientSecret as the app
                // secret.
                if ((qqJson = appSdkConfigAndroidJson.optJSONObject("qq")) != null) {
                    String clientId = JsonUtils.optString(qqJson, "clientId");
                    SdkConstantSetting.getInstance().setQqAppId(clientId);

                    String clientSecret = JsonUtils.optString(qqJson, "clientSecret");
                    SdkConstantSetting.getInstance().setQqAppSecret(clientSecret);
                }
                //保存wechat的数据
                JSONObject wechatJson;
                if ((wechatJson = appSdkConfigAndroidJson.optJSONObject("wechat")) != null) {
                    String appid = JsonUtils.optString(wechatJson, "appid");
                    SdkConstantSetting.getInstance().setWeChatAppId(appid);

                    String secret = JsonUtils.optString(wechatJson, "secret");
                    SdkConstantSetting.getInstance().setWeChatAppSecret(secret);
                }
                //保存twitter的数据
                JSONObject twitterJson;
                // apiKey and apiKeySecret are stored as the app key and secret.
                if ((twitterJson = appSdkConfigAndroidJson.optJSONObject("twitter")) != null) {
                    String apiKey = JsonUtils.optString(twitterJson, "apiKey");
                    SdkConstantSetting.getInstance().setTwitterAppKey(apiKey);

                    String apiKeySecret = JsonUtils.optString(twitterJson, "apiKeySecret");
                    SdkConstantSetting.getInstance().setTwitterAppSecret(apiKeySecret);
                }
            }
            JSONObject loginListJson;
            //保存登录列表
            if ((loginListJson = json.optJSONObject("loginList")) != null) {
                String androidList = JsonUtils.optString(loginListJson, "android");
                SdkConstantSetting.getInstance().setLoginList(androidList);
            }

            // Saved after every setter above so the persisted copy reflects this response;
            // guest-login handling follows.
            saveConstantSetting();
            applyLoginConfig(json);
        }
        return true;
    }

}
