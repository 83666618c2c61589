/*
 * Builds and handles the session-setup request sent to the passport URL, and applies the
 * configuration the server returns. When the body is prepared, a fresh AES key is generated,
 * RSA-encrypted with the session's public key, and used to encrypt a set of device and app values,
 * each hex-encoded. The same key is later returned by getAESKey and kept as the session AES key once a
 * session is accepted. On response, onParseBody branches on the error code: redirect to a new URL,
 * store the session and apply many config fields, request a new RSA key, or log out. isDone and
 * isSkipRedirect let the caller see which outcome ended the exchange.
 */
package com.baidu.game.publish.base.net.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.net.session.KeepAliveManager;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.net.session.crypto.AesCipher;
import com.baidu.game.publish.base.net.session.crypto.HexCodec;
import com.baidu.game.publish.base.net.session.crypto.RsaCipher;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionInfo;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.tag.RetryScheduler;
import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.utils.DeviceInfo;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.TimeUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single-use request object: aesKey is created in onPrepareRequestBody and must exist before the
 * response is parsed, because onParseBody stores it in the session.
 */
public class RetryableRequest extends ProtocolRequest<Void> {
    /**
     * Set to true only by the redirect, 1002 and 1003 branches of onParseBody; a successful
     * errCode 0 response leaves it false.
     */
    private boolean finished = false;
    /**
     * Once true, a 1004 response is no longer followed; onParseBody sets it after the first
     * redirect, so one object redirects at most once.
     */
    private boolean skipRedirect = false;
    /**
     * Null until onPrepareRequestBody runs; replaced with a new key on every call to that method.
     */
    private byte[] aesKey;

    private RetryableRequest(Context context, String url, SessionManager session) {
        super(context, url, session);
    }

    /**
     * The only way to build an instance; the URL is read from Constant at creation time, while
     * updateURL reads it again later.
     */
    public static RetryableRequest create(Context context, boolean skipRedirect) {
        RetryableRequest request = new RetryableRequest(context,
                Constant.BDPLATFORM_PASSPORT_URL, SessionManager.getInstance());
        request.setEncryptType(ENCRYPT_RAW);
        request.setActID((short) 1);
        request.skipRedirect = skipRedirect;
        return request;
    }

    /**
     * 异常捕获
     *
     * @param context context
     * @return id
     */
    private static String getCuid(Context context) {
        String val = "";
        try {
            // Any exception from DeviceInfo and a null result both collapse to an empty string, so
            // the caller always gets a non-null value to encrypt.
            val = DeviceInfo.getCuid(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (val == null) {
            val = "";
        }
        return val;
    }

    /**
     * Writes AES(aesKey, UTF-8 bytes of val) as a hex string under key. A null or empty val is
     * encrypted as the empty string, so the key is still present. If encryption throws, the
     * exception is printed and the key is left out of target entirely. aesKey must already be set;
     * onPrepareRequestBody ensures this by generating it first.
     */
    private void putEncrypted(SessionManager session, JSONObject target, final String key, final String val) {
        try {
            String theVal = val;
            if (TextUtils.isEmpty(theVal)) {
                theVal = "";
            }
            target.put(key, HexCodec.bytesToHex(AesCipher.encryptAes(aesKey, theVal.getBytes("utf-8"))));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static byte[] newAesKey() {
        return AesCipher.generateAesKey();
    }

    private void onConfigParsed(SessionManager session, Context context) {
        /* DO NOTHING NOW */
    }

    @Override
    protected JSONObject onPrepareRequestBody(SessionManager session) throws JSONException {
        // The key must be generated before any putEncrypted call below, since they all read this
        // field, and before the response arrives, since getAESKey and onParseBody reuse it.
        aesKey = newAesKey();
        JSONObject contentHolder = new JSONObject();
        final Context context = getAppContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Sign carries the AES key itself, RSA-encrypted with the session's public key and
        // hex-encoded.
        contentHolder.put("Sign", HexCodec.bytesToHex(RsaCipher.rsaEncrypt(session.getRsaPublicKey(getAppContext()), aesKey)));
        putEncrypted(session, contentHolder, "AppKey", session.getAppKey());
        putEncrypted(session, contentHolder, "IMSI", getImsi(context));
        putEncrypted(session, contentHolder, "IMEI", getImei(context));
        putEncrypted(session, contentHolder, "AdId", getAdId(context));
        putEncrypted(session, contentHolder, "MAC1", getNormalizedMac1(context));
        putEncrypted(session, contentHolder, "MAC", getNormalizedMac(context));
        putEncrypted(session, contentHolder, "OAID", Constant.oaid);
        putEncrypted(session, contentHolder, "ICCID", getIccid(context));
        putEncrypted(session, contentHolder, "MCC", DeviceInfo.getMccCode(context));
        putEncrypted(session, contentHolder, "MNC", DeviceInfo.getMncCode(context));
        putEncrypted(session, contentHolder, "CUID_ENCRYPT", getCuid(context));
        putEncrypted(session, contentHolder, "device_brand", Build.BRAND);
        putEncrypted(session, contentHolder, "package_name", context.getPackageName());
        putEncrypted(session, contentHolder, "sys_ver", Build.VERSION.RELEASE);
        putEncrypted(session, contentHolder, "netop", DeviceInfo.getCarrierName(context));
        // densityDpi is turned into a decimal string so it can go through the same string
        // encryption as the other values, e.g. 480 becomes "480".
        putEncrypted(session, contentHolder, "dpi", metrics.densityDpi + "");

        // These three values are sent as plain JSON, not encrypted.
        contentHolder.put("AccountTypePrefer", String.valueOf(AccountTasks.accountType));
        contentHolder.put("AppVersionName", AppInfo.getVersionName(getAppContext()));
        contentHolder.put("AppVersionCode", AppInfo.getVersionCode(getAppContext()));
        return contentHolder;
    }

    /**
     * Returns the key from the most recent body preparation, or null if the body was never
     * prepared.
     */
    @Override
    protected byte[] getAESKey() {
        return aesKey;
    }

    @Override
    protected boolean onParseBody(SessionManager session, int errCode, Pair<String, Void> desc, JSONObject jsonObject) {
        // The base class parses first; the code here only reads errCode, desc and jsonObject
        // afterwards.
        super.onParseBody(session, errCode, desc, jsonObject);

        final String sysbackcall = JsonUtils.optString(jsonObject, "SdkSysBackCallUrl");
        // A redirect needs code 1004, a non-empty SdkSysBackCallUrl and no earlier redirect on
        // this object. The new URL is stored in Constant, and the method returns at once without
        // reading any other field.
        if (errCode == 1004 && !TextUtils.isEmpty(sysbackcall) && !skipRedirect) {
            Constant.updateURL(sysbackcall);
            finished = true;
            skipRedirect = true;

            Logger.logInfoQuiet(" sys url redirection.");
            return true;
        }

        // Success path: the session is stored first, then the remaining config fields are applied.
        // A missing or malformed SessionId fails the whole response.
        if (errCode == 0) {
            final String remoteSession = JsonUtils.optString(jsonObject, "SessionId");
            if (TextUtils.isEmpty(remoteSession)) {
                desc.first = getAbsentErrorDesc("SessionId");
                return false;
            }

            byte[] sessionId = null;
            try {
                sessionId = remoteSession.getBytes("utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The UTF-8 byte length must be exactly 32. For example, a 32-character ASCII id
            // passes, but one with a multi-byte character gives more than 32 bytes and is
            // rejected.
            if (sessionId == null || sessionId.length != 32) {
                desc.first = getFormatErrorDesc("SessionId");
                return false;
            }

            // The server's SessionId becomes the session id and the AES key this request generated
            // becomes the session AES key. The two values are tied to this exchange.
            SessionInfo info = new SessionInfo();
            info.setSessionId(sessionId);
            info.setAesKey(aesKey);
            session.restoreSession(getAppContext(), info);
            desc.first = "ok";

            // Called only after restoreSession has stored the new session.
            RetryScheduler.sendPending(getAppContext());

            String userGuide = JsonUtils.optString(jsonObject, "GuideUserToBaidu");

            SdkConstantSetting.getInstance().setNeedGuideUserToBaidu("1".equals(userGuide));

            Constant.updatePayURL("1".equals(JsonUtils.optString(jsonObject, "PayUrlState")));

            // Only a positive value replaces the heartbeat interval; a missing, zero or negative
            // value keeps the current one.
            Number keepAlive = JsonUtils.optNumber(jsonObject, "KeepAliveTime");
            if (keepAlive != null && keepAlive.longValue() > 0) {
                KeepAliveManager.heartbeatIntervalMs = keepAlive.longValue();
            }

            // A valid BackCallUrl here replaces the URL in Constant, separate from the 1004
            // redirect handling above.
            parseBackCallUrl(session, getAppContext(), jsonObject);
            parseSeda(jsonObject);
            // A false result from these parsers is only logged. It does not change the return
            // value, so the response still counts as handled.
            if (!parseBasicConfigVer(session, getAppContext(), jsonObject)) {
                Logger.logWtf("format BasicConfigVer");
            }
            if (!parseServerTime(session, jsonObject)) {
                Logger.logWtf("format ServerTime");
            }
            if (!parseErrorDesc(session, getAppContext(), jsonObject)) {
                Logger.logWtf("format ErrorDescVer");
            }
            if (!parsePayConfigVer(session, getAppContext(), jsonObject)) {
                Logger.logWtf("format PayConfigVer");
            }
            if (!parseRealNameAuthVer(session, getAppContext(), jsonObject)) {
                Logger.logWtf("format RealNameAuthVer");
            }

            onConfigParsed(session, getAppContext());

            parseLoginRelay(session, getAppContext(), jsonObject);

            parseSdk91Config(session, getAppContext(), jsonObject);

            parseSdkPerfConfig(session, getAppContext(), jsonObject);

            parseRealNameAuthConfig(getAppContext(), jsonObject);

            parseSchemes(getAppContext(), jsonObject);
        } else if (errCode == 1002) {
            // Code 1002 hands the server's PubKey to the session and marks the request done; an
            // empty PubKey fails the response instead.
            final String remoteRsaPublicKey = JsonUtils.optString(jsonObject, "PubKey");
            if (TextUtils.isEmpty(remoteRsaPublicKey)) {
                desc.first = getAbsentErrorDesc("PubKey");
                return false;
            }
            session.saveRsaKey(getAppContext(), remoteRsaPublicKey);
            finished = true;
        } else if (errCode == 1003) {
            // Code 1003 logs the session out and marks the request done. Any other non-zero code
            // falls through and returns true with finished unchanged.
            session.performLogout(getAppContext());
            finished = true;
        }

        return true;
    }

    /**
     * Each ConfigureVersion parser returns false when the object or its field is missing or empty,
     * and true once the value has been passed on.
     */
    private boolean parseErrorDesc(SessionManager session, Context context, JSONObject json) {
        JSONObject conf = json.optJSONObject("ConfigureVersion");
        if (conf == null) {
            return false;
        }

        final String val = JsonUtils.optString(conf, "ErrorDescVer");
        if (!TextUtils.isEmpty(val)) {
            session.updateErrorDesc(context, val);
            return true;
        }
        return false;
    }

    private boolean parsePayConfigVer(SessionManager session, Context context, JSONObject json) {
        JSONObject conf = json.optJSONObject("ConfigureVersion");
        if (conf == null) {
            return false;
        }

        final String val = JsonUtils.optString(conf, "PayConfigVer");
        if (!TextUtils.isEmpty(val)) {
            session.onPayConfigVersion(context, val);
            return true;
        }
        return false;
    }

    /**
     * A non-numeric version is stored as 0, e.g. "3" gives 3 and "x" gives 0.
     */
    private boolean parseRealNameAuthVer(SessionManager session, Context context, JSONObject json) {
        JSONObject conf = json.optJSONObject("ConfigureVersion");
        if (conf == null) {
            return false;
        }

        final String val = JsonUtils.optString(conf, "RealNameAuthVer");
        if (!TextUtils.isEmpty(val)) {
            int ver;
            try {
                ver = Integer.valueOf(val);
            } catch (Exception e) {
                ver = 0;
            }
            AppInfo.setAuthenticateVersion(context, ver);
            return true;
        }
        return false;
    }

    private boolean parseBasicConfigVer(SessionManager session, Context context, JSONObject json) {
        JSONObject conf = json.optJSONObject("ConfigureVersion");
        if (conf == null) {
            return false;
        }

        final String val = JsonUtils.optString(conf, "BasicConfigVer");
        if (!TextUtils.isEmpty(val)) {
            session.onBasicConfigVersion(context, val);
            return true;
        }
        return false;
    }

    /**
     * Empty or missing Seda leaves Constant.Seda as it was.
     */
    private boolean parseSeda(JSONObject resp) {
        String val = JsonUtils.optString(resp, "Seda");
        if (TextUtils.isEmpty(val)) {
            return false;
        }
        Constant.Seda = val;
        return true;
    }

    @SuppressLint("SimpleDateFormat")
    private boolean parseServerTime(SessionManager session, JSONObject resp) {
        String time = JsonUtils.optString(resp, "ServerTime");
        if (TextUtils.isEmpty(time)) {
            return false;
        }
        // The pattern has no time zone, so the text is read in the device's default zone before
        // being turned into epoch milliseconds. A parse failure returns false and leaves the
        // server time unchanged.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date serverTime = format.parse(time);
            TimeUtils.setServerTime(serverTime.getTime());
            return true;
        } catch (ParseException e) {
        }
        return false;
    }

    private boolean parseBackCallUrl(SessionManager session, Context context, JSONObject json) {
        String url = JsonUtils.optString(json, "BackCallUrl");
        // The value is trimmed before the empty check, so a value of only spaces counts as
        // missing.
        if (url != null) {
            url = url.trim();
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // The URL object is built only to check the syntax; a MalformedURLException rejects
            // the value before Constant is touched.
            new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        Constant.updateURL(url);
        return true;
    }

    /**
     * Sets the login relay flag to true on every successful response; the json argument is not
     * read.
     */
    private void parseLoginRelay(SessionManager session, Context context, JSONObject json) {
        SdkConstantSetting.getInstance().setLoginRelayOnOPSDK(true);
    }

    /**
     * Reads SdkConfig.sdk_91.OpenLogin. "1" turns the login entrance on and any other value turns
     * it off, but a missing block leaves the stored setting unchanged.
     */
    private void parseSdk91Config(SessionManager session, Context context, JSONObject json) {
        try {
            JSONObject conf = json.optJSONObject("SdkConfig");
            if (conf == null) {
                return;
            }
            JSONObject sdk91Config = conf.optJSONObject("sdk_91");
            if (sdk91Config == null) {
                return;
            }
            if ("1".equals(JsonUtils.optString(sdk91Config, "OpenLogin"))) {
                AppInfo.set91dkLoginEntrance(context, true);
            } else {
                AppInfo.set91dkLoginEntrance(context, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern for SdkConfig.sdk_perf.Open: "1" enables performance logging, any other value
     * disables it, and a missing block changes nothing.
     */
    private void parseSdkPerfConfig(SessionManager session, Context context, JSONObject json) {
        try {
            JSONObject conf = json.optJSONObject("SdkConfig");
            if (conf == null) {
                return;
            }
            JSONObject sdkPerfConfig = conf.optJSONObject("sdk_perf");
            if (sdkPerfConfig == null) {
                return;
            }
            if ("1".equals(JsonUtils.optString(sdkPerfConfig, "Open"))) {
                SdkConstantSetting.getInstance().setSupportPerformanceLog(true);
            } else {
                SdkConstantSetting.getInstance().setSupportPerformanceLog(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析实名相关sdkConfig
     *
     * @param context
     * @param json
     */
    private void parseRealNameAuthConfig(Context context, JSONObject json) {
        try {
            JSONObject conf = json.optJSONObject("SdkConfig");
            if (conf == null) {
                return;
            }
            JSONObject realNameAuthConfig = conf.optJSONObject("sdk_RealNameAuth");
            if (realNameAuthConfig == null) {
                return;
            }
            String open = JsonUtils.optString(realNameAuthConfig, "Open");
            // Open and Force are true only for "1". For CheckWay, only "2" gives false, while
            // anything else, including a missing value, gives true.
            SdkConstantSetting.getInstance().setRealNameAuthOpen("1".equals(open));
            String isForce = JsonUtils.optString(realNameAuthConfig, "Force");
            SdkConstantSetting.getInstance().setRealNameAuthForce("1".equals(isForce));
            String way = JsonUtils.optString(realNameAuthConfig, "CheckWay");
            SdkConstantSetting.getInstance().setRealNameAuthCheckWayLogin(!"2".equals(way));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析sdkConfig中的scheme列表，以#拼接后保存
     *
     * @param context
     * @param json
     */
    private void parseSchemes(Context context, JSONObject json) {
        // Each array element must be a JSONObject, or the cast throws and the catch drops the
        // whole list. Empty scheme values are skipped.
        StringBuffer schemes = new StringBuffer();
        try {
            JSONObject conf = json.optJSONObject("SdkConfig");
            if (conf == null) {
                return;
            }
            JSONArray schemeList = conf.optJSONArray("sdk_scheme");
            if (schemeList == null) {
                return;
            }
            String scheme;
            for (int i = 0; i < schemeList.length(); i++) {
                scheme = JsonUtils.optString((JSONObject) schemeList.get(i), "scheme");
                if (!TextUtils.isEmpty(scheme)) {
                    schemes.append(scheme);
                    schemes.append("#");
                }
            }
            // For entries "a", "" and "b" the saved value is "a#b#", with a trailing separator. If
            // no scheme is found, nothing is saved and the earlier stored value remains.
            scheme = schemes.toString();
            if (!TextUtils.isEmpty(scheme)) {
                AppInfo.setSupportSchemeData(context, scheme);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True after a redirect, a 1002 or a 1003 response; false after a success or before parsing.
     */
    public boolean isDone() {
        return finished;
    }

    /**
     * Uses the passport URL from Constant when it is non-empty, otherwise defers to the base
     * class.
     */
    @Override
    protected String updateURL() {
        if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
            return Constant.BDPLATFORM_PASSPORT_URL;
        }
        return super.updateURL();
    }

    /**
     * True when redirects were disabled by create or after one redirect has been followed.
     */
    public boolean isSkipRedirect() {
        return skipRedirect;
    }

    /**
     * The device helpers below all map null or empty to an empty string. putEncrypted then
     * encrypts that empty string, so the field is still sent.
     */
    private static String getImei(Context context) {
        String imei = DeviceInfo.getImei(context);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        return "";
    }

    /**
     * get androidId
     *
     * @param context
     * @return
     */
    private static String getAdId(Context context) {
        String androidId = DeviceInfo.getAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        return "";
    }

    private static String getImsi(Context context) {
        String imsi = DeviceInfo.getSubscriberId(context);
        if (!TextUtils.isEmpty(imsi)) {
            return imsi;
        }
        return "";
    }

    /**
     * Keeps only letters and digits and upper-cases the result, e.g. "aa:bb:cc:dd:ee:ff" becomes
     * "AABBCCDDEEFF". Upper-casing uses the default locale.
     */
    private static String getNormalizedMac1(Context context) {
        String mac = DeviceInfo.getWifiMacAddress(context);
        if (!TextUtils.isEmpty(mac)) {
            StringBuilder macBuild = new StringBuilder();
            for (int i = 0; i < mac.length(); ++i) {
                char ch = mac.charAt(i);
                if (Character.isLetterOrDigit(ch)) {
                    macBuild.append(ch);
                }
            }
            return macBuild.toString().toUpperCase(Locale.getDefault());
        }
        return "";
    }

    /**
     * Same normalization as getNormalizedMac1, but applied to the value from getMacAddress; it
     * fills the MAC field while the other fills MAC1.
     */
    @Deprecated
    private static String getNormalizedMac(Context context) {
        String mac = DeviceInfo.getMacAddress(context);
        if (!TextUtils.isEmpty(mac)) {
            StringBuilder macBuild = new StringBuilder();
            for (int i = 0; i < mac.length(); ++i) {
                char ch = mac.charAt(i);
                if (Character.isLetterOrDigit(ch)) {
                    macBuild.append(ch);
                }
            }
            return macBuild.toString().toUpperCase(Locale.getDefault());
        }
        return "";
    }

    /**
     * Only null is replaced with an empty string; an empty ICCID is returned as it is.
     */
    private static String getIccid(Context context) {
        String iccid = DeviceInfo.getSimSerialNumber(context);
        return iccid == null ? "" : iccid;
    }
}
