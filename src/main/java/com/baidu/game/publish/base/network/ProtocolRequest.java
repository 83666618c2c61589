/*
 * Frames, sends and decodes one binary-over-HTTP protocol call for a generic result type. On the
 * way out, a 64-byte head is packed with the session id, protocol version, encryption type, act
 * id, a checksum fragment and the app id. The head is followed by a JSON body that is sent raw,
 * gzipped or AES-encrypted with the session key, and device, locale and account data go into HTTP
 * headers. On the way back, the Base64 reply is split into a 32-byte head (encryption type, result
 * code, checksum fragment) and a body that is checked, decrypted and parsed. The parsed body goes
 * to the subclass's onParseBody, and the outcome is stored in the result fields, which
 * applyCallback later delivers. Subclasses must set the act id and encryption type and supply the
 * body before onPrepareHttpRequestBody runs, and the response must be parsed before applyCallback.
 */
package com.baidu.game.publish.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.account.AccountLogin;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.Passport;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.DeviceInfo;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.StringUtils;
import com.baidu.game.publish.base.utils.TraceIdGenerator;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.net.session.crypto.AesCipher;
import com.baidu.game.publish.base.net.session.crypto.ByteConverter;
import com.baidu.game.publish.base.net.session.crypto.Md5Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the type of the extra data that a subclass's onParseBody places in the result pair; it is
 * stored in extraData and handed to the ResultCallback.
 */
public class ProtocolRequest<T> {

    private static final String sCharset = "utf-8";

    /**
     * 请求头长度
     */
    private static final int REQUEST_HEAD_LENGTH = 64;

    /**
     * 返回头长度
     */
    private static final int RESPONSE_HEAD_LENGTH = 32;

    /**
     * 不进行加密
     */
    public static final int ENCRYPT_RAW = 0;

    /**
     * 使用gzip压缩
     */
    public static final int ENCRYPT_GZIP = 1;

    /**
     * 使用动态密钥进行加密
     */
    public static final int ENCRYPT_AES = 4;

    /**
     * sesion length
     */
    private static final int SESSION_LENGTH = 32;

    /** 服务地址 */
    private String baseUrl;
    /**
     * Holds the application context taken in the constructor, used for resources, headers, session
     * lookups and error strings.
     */
    private Context appContext;
    /** 接口标记 */
    private short actID = -1;
    /** 应用ID */
    private long appID = -1;
    /** 加密方式 */
    private int encryptType = -1;
    /** session管理器 */
    private SessionManager protocolContext;
    /** 业务方回调 */
    private ResultCallback<T> callback;
    protected boolean isShowErrorDialog = false;
    /** 返回码 */
    private int resultCode = Integer.MIN_VALUE;
    /** 返回信息 */
    private String resultDesc;
    /** 额外的数据 */
    private T extraData;

    /**
     * Both arguments must be non-null because methods are called on them at once. The app id is
     * copied here as a primitive, so a later change in the session manager does not reach this
     * request's head or AppId header.
     */
    protected ProtocolRequest(Context appContext, String baseUrl, SessionManager sessionManager) {
        this.baseUrl = baseUrl;
        this.appContext = appContext.getApplicationContext();
        this.protocolContext = sessionManager;
        appID = sessionManager.getAppId();
    }

    /**
     * 子类可重写以指定服务地址，返回空时使用默认地址
     *
     * @return 返回指定域名
     */
    protected String updateURL() {
        // Returning null or an empty string keeps the URL passed to the constructor.
        return null;
    }

    /**
     * 获取url,如果updateURL为空，则使用构造时传入的地址
     * @return
     */
    final String getUrl() {
        // A non-empty override replaces baseUrl for good, so later calls return it even if
        // updateURL then returns empty.
        String serviceUrl = updateURL();
        if (!TextUtils.isEmpty(serviceUrl)) {
            baseUrl = serviceUrl;
        }
        return baseUrl;
    }

    /**
     * @return the appContext
     */
    protected final Context getAppContext() {
        return appContext;
    }

    private void addCommonHttpHeader(HttpURLConnection connection) {
        // Every value passes through addHeader and is URI-encoded; Platform and devicePlatform are
        // both sent as the fixed string "2".
        addHeader("Platform", "2", connection);
        addHeader("SDKVersion", Constant.sdkVersionName, connection);
        addHeader("FWVersion", android.os.Build.VERSION.RELEASE, connection);
        addHeader("PhoneType", android.os.Build.MODEL, connection);

        // Density and pixel size come from the app's display metrics; a 1080 by 1920 screen yields
        // the Resolution header "1080x1920".
        DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
        addHeader("device_brand", android.os.Build.BRAND, connection);
        addHeader("package_name", appContext.getPackageName(), connection);
        addHeader("sys_ver", android.os.Build.VERSION.RELEASE, connection);
        addHeader("netop", DeviceInfo.getCarrierName(appContext), connection);
        addHeader("dpi", dm.densityDpi + "", connection);
        addHeader("Resolution", dm.widthPixels + "x" + dm.heightPixels, connection);
        addHeader("Network", isWifi(appContext) ? "1" : "0", connection);
        addHeader("Jailbreak", isRoot() ? "1" : "0", connection);
        addHeader("ChannelID", getChannelID(appContext), connection);
        addHeader("AppId", String.valueOf(appID), connection);

        // AccountID
        final LoginService loginService = LoginService.getInstance();
        // AccountID is sent only when a passport, its token and the token's account id are all
        // non-null; otherwise the header is left out.
        Passport user = loginService.getPassport(getAppContext());
        if (user != null && user.getToken() != null) {
            if (user.getToken().getAccountId() != null) {
                addHeader("AccountID", user.getToken().getAccountId(), connection);
            }
        }

        // locale
        String lc = Locale.getDefault().getLanguage();
        String cc = Locale.getDefault().getCountry();

        // lc and cc carry the default locale's language and country codes, for example "zh" and
        // "CN".
        addHeader("lc", lc, connection);
        addHeader("cc", cc, connection);
        addHeader("devicePlatform", "2", connection);

        // gray
        boolean grayMode = SdkConstantSetting.getInstance().isGrayMode();
        // The Gray header is only added in gray mode, so the server sees it as absent rather than
        // "0" otherwise.
        if (grayMode) {
            addHeader("Gray", "1", connection);
        }

        // A failure while generating the trace id is printed and swallowed, so the request still
        // goes out with every other header.
        try {
            String traceId = TraceIdGenerator.generate(appContext);
            addHeader("traceId", traceId, connection);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String getChannelID(Context context) {
        // The channel id is looked up once for the debug log and again for the returned value.
        Logger.debug("ChannelID: " + protocolContext.getChannelId(context));
        return protocolContext.getChannelId(context);
    }

    /**
     * Always false, so the Jailbreak header is always sent as "0".
     */
    public static boolean isRoot() {
        return false;
    }

    public static boolean isWifi(Context context) {
        // True only when the Wi-Fi network info exists and is both available and connected; any
        // other network state reports "0".
        NetworkInfo networkInfo = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (networkInfo != null) && (networkInfo.isAvailable())
                && (networkInfo.isConnected());
    }

    /**
     * 获取session信息,第一次请求时允许session是空的
     */
    private final byte[] getSessionID() {
        // With no session yet, null is returned and the head's first 32 bytes stay zero, which is
        // the case of a first request.
        SessionInfo sessionInfo = protocolContext.getSession();
        if (sessionInfo == null) {
            return null;
        }

        return sessionInfo.getSessionId();
    }

    /**
     * 获取当前session的aes密钥
     *
     * @return 返回指定的密钥
     */
    protected byte[] getAESKey() {
        // A null key makes encryptAes and decryptAes throw IllegalArgumentException("Invalid
        // Session"), so AES traffic needs a live session.
        SessionInfo sessionInfo = protocolContext.getSession();
        if (sessionInfo == null) {
            return null;
        }

        return sessionInfo.getAesKey();
    }

    /**
     * @return 返回session管理器
     */
    protected final SessionManager getProtocolContext() {
        return protocolContext;
    }

    /**
     * 请求结束之前的预处理，可用于对一些公有数据的清理和统计
     *
     * @param resultCode 请求结果码
     * @param resultDesc 请求结果说明
     * @param extraData 额外数据
     */
    protected void onPreApplyCallback(int resultCode, String resultDesc, T extraData) {
        // Runs before the business callback on every delivery, success or error, so subclass
        // overrides should keep this logging by calling super if they want it.
        Logger.debug("ACT:" + actID + ",resultCode:" + resultCode + ",resultDesc:" + resultDesc);
    }

    /**
     * 请求完成之后的收尾工作
     *
     * @param resultCode 请求结果码
     * @param resultDesc 请求结果说明
     * @param extraData 额外数据
     */
    protected void onPostApplyCallback(int resultCode, String resultDesc, T extraData) {
    }

    /**
     * 缓存返回器
     */
    final void saveCallBack(ResultCallback<T> callback) {
        // The stored callback is not read by applyCallback, which uses its own argument.
        this.callback = callback;
    }

    final void applyCallback(ResultCallback<T> callback) {
        // Order is pre-hook, callback, post-hook. Any exception from one of them is printed and
        // stops the rest, so a throwing pre-hook also skips the callback.
        try {
            onPreApplyCallback(resultCode, resultDesc, extraData);
            if (callback != null) {
                callback.onCallback(resultCode, resultDesc, extraData);
            }
            onPostApplyCallback(resultCode, resultDesc, extraData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel only logs; the callback is not invoked and the result fields are untouched.
     */
    final void applyCancel(ResultCallback<T> callback) {
        Logger.debug("request cancel");
    }

    /**
     * 设置错误的返回值
     *
     * @param resultCode 返回值
     * @param desc 异常的描述
     */
    final void setResultError(int resultCode, String desc) {
        this.resultCode = resultCode;
        // extraData is left as it was, so an error set after a successful parse keeps the old
        // extra data.
        this.resultDesc = StringUtils.nonNull(desc);
    }

    /**
     * Unlike setResultError, this also replaces extraData, possibly with null.
     */
    final void setResult(int resultCode, String desc, T extraData) {
        this.resultCode = resultCode;
        this.resultDesc = StringUtils.nonNull(desc);
        this.extraData = extraData;
    }

    /**
     * @return the resultCode
     */
    public final int getResultCode() {
        return resultCode;
    }

    /**
     * @return the resultDesc
     */
    public final String getResultDesc() {
        return resultDesc;
    }

    /**
     * @return额外的数据
     */
    public final T getExtraData() {
        return extraData;
    }

    /**
     * 设置加密的方式
     *
     * @param encType 加密的方式
     */
    protected final void setEncryptType(int encType) {
        // Only ENCRYPT_RAW (0), ENCRYPT_GZIP (1) and ENCRYPT_AES (4) are accepted; any other value
        // throws RuntimeException.
        encryptType = encType;
        switch (encType) {
            case ENCRYPT_RAW:
            case ENCRYPT_GZIP:
            case ENCRYPT_AES:
                break;
            default:
                throw new RuntimeException("unknown et.");
        }
    }

    public int getEncryptType() {
        return encryptType;
    }

    /**
     * 设置当前的接口ID
     *
     * @param id 接口标志
     */
    protected final void setActID(short id) {
        // The id is written into head bytes 35-36; the default -1 leaves them zero.
        actID = id;
    }

    /**
     * 获取当前的接口标志
     *
     * @return
     */
    short getActID() {
        return actID;
    }

    /**
     * 目前default返回false ； 仅在子类中重写解析方法 重写后返回true
     * 结构返回数据的JsonObject
     *
     * @param sessionManager
     * @param body
     * @return 是否解析成功
     */
    protected boolean onParseBody(SessionManager sessionManager, int resultCode, Pair<String, T> result,
            JSONObject body) {
        // The default false makes onParseHttpResponseBody report error -2 with result.first, which
        // is null and so becomes "", so a subclass must override this and return true to produce a
        // success. The pair is an out-parameter: first is a description and second becomes
        // extraData.
        return false;
    }

    protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
        // The default null means only the 64-byte head is sent, with no checksum and no body.
        return null;
    }

    /**
     * Each failing stage records an error code, usually -2, and returns early, so the caller reads
     * the outcome from resultCode, resultDesc and extraData rather than from a return value.
     * responseBody must be non-null.
     */
    final void onParseHttpResponseBody(byte[] responseBody) {
        // 如果在Base64解密的时候出错。那么这个返回肯定是无效的
        if (responseBody.length == 0) {
            // An empty reply is rejected before Base64 decoding.
            setResultError(-2,
                    getNoArgsErrorDesc("receive size error"));
            return;
        }

        /**
         * response body
         */
        byte[] base64DecodeData = decodeBase64(responseBody);
        // decodeBase64 returns an empty array rather than null when decoding throws, so a
        // malformed reply is caught by the length check below as "receive size error".
        if (base64DecodeData == null) {
            setResultError(-2, getNoArgsErrorDesc("decrypt error"));
            return;
        }

        /**
         * response head
         */
        if (base64DecodeData.length < RESPONSE_HEAD_LENGTH) {
            // Anything shorter than the 32-byte response head cannot carry a result code.
            setResultError(-2,
                    getNoArgsErrorDesc("receive size error"));
            return;
        }

        // The head's result code sits in bytes 3-6.
        int errno = decodeHeadResultCode(base64DecodeData);
        // A non-zero head code ends parsing with the error pair from the session manager; codes 2
        // and 0x12 also log out or clear the account inside onResponseHeadResultCode.
        if (onResponseHeadResultCode(errno)) {
            Pair<Integer, String> error = protocolContext.getError(getAppContext(), errno);
            setResultError(error.first, error.second);
            Logger.info("ProtocolCoder", "Post: <<<<<<下行 : "
                    + ("ACT = " + error.first + error.second));
            return;
        }

        // A head-only reply with code 0 returns without setting anything, so a fresh request keeps
        // resultCode at Integer.MIN_VALUE.
        if (base64DecodeData.length == RESPONSE_HEAD_LENGTH) {
            return;
        }

        /**
         * checksum
         */
        if (!verifyResponseMd5(base64DecodeData)) {
            // verifyResponseMd5 compares four hex characters of the body's MD5 with bytes 8-11 of
            // the head; a mismatch rejects the reply before decryption.
            setResultError(-2,
                    getNoArgsErrorDesc("checksum error"));
            return;
        }

        /**
         * AES || gzip data
         */
        byte[] jsonData = decryptBody(base64DecodeData);
        // Null covers an unknown encryption type in head byte 0, a failed gunzip, a failed AES
        // decrypt or a missing session key.
        if (jsonData == null) {
            setResultError(-2, getNoArgsErrorDesc("decrypt error"));
            return;
        }

        // Null when the bytes are not valid JSON or the top-level value is not an object, because
        // the failed cast is caught too.
        JSONObject body = decodeJSON(jsonData);
        Logger.info("Post: <<<<<<下行 : "
                + ("ACT = " + actID + (body == null ? "" : body)));
        if (body == null) {
            setResultError(-2, getNoArgsErrorDesc("json error"));
            return;
        }

        // A missing or empty ResultCode field is an "absent" error.
        String rc = body.optString("ResultCode", null);
        if (TextUtils.isEmpty(rc)) {
            setResultError(-2, getAbsentErrorDesc("ResultCode"));
            return;
        }

        int resultCode = -2;
        try {
            // For example "0" parses to 0, while "ok" fails and reports a format error.
            resultCode = Integer.parseInt(rc);
        } catch (NumberFormatException e) {
            setResultError(-2, getFormatErrorDesc("ResultCode"));
            return;
        }

        String resultDesc = body.optString("Result", null);
        // A non-zero code is recorded but parsing goes on, so the steps below may replace it; if
        // onParseBody succeeds, setResult keeps this same code.
        if (resultCode != 0) {
            setResultError(resultCode, resultDesc);
        }
        String er = body.optString("ErrorCode", null);
        int errorCode = -2;
        // A missing ErrorCode makes parseInt(null) throw NumberFormatException, so it falls back
        // to -2.
        try {
            errorCode = Integer.parseInt(er);
        } catch (NumberFormatException e) {
            errorCode = -2;
        }

        // Error dialog data..
        if (errorCode == -5000) {
            // For ErrorCode -5000 the result is reset to Integer.MIN_VALUE with an empty
            // description, and every branch below returns, so onParseBody never runs. The dialog
            // fields are only printed to standard output.
            setResultError(Integer.MIN_VALUE, "");
            JSONObject errorMsg = body.optJSONObject("ErrorMsg");
            if (errorMsg == null) {
                return;
            }
            String content = errorMsg.optString("Content", null);
            if (TextUtils.isEmpty(content)) {
                return;
            }
            String btnOneMsg = errorMsg.optString("BtnOneMsg", null);
            if (TextUtils.isEmpty(btnOneMsg)) {
                return;
            }
            String btnOneT = errorMsg.optString("BtnOneType", null);
            if (TextUtils.isEmpty(btnOneT)) {
                return;
            }
            int btnOneType = -2;
            try {
                btnOneType = Integer.parseInt(btnOneT);
            } catch (NumberFormatException e) {
                return;
            }
            String btnOneUrl = errorMsg.optString("BtnOneUrl", null);
            System.out.print(" ErrorDialogBean  " + content + " " + btnOneMsg + " " + btnOneType
                    + " " + btnOneUrl);
            return;
        }

        // Both slots start null and are filled by the subclass: first is a message, second is the
        // extra data.
        Pair<String, T> result = new Pair<String, T>(null, null);

        if (!onParseBody(protocolContext, resultCode, result, body)) {
            // On parse failure the subclass's message replaces any code recorded above, with code
            // -2.
            setResultError(-2, result.first);
            return;
        }

        // The server's Result text wins; the subclass message is used only when Result is missing
        // or empty.
        if (TextUtils.isEmpty(resultDesc)) {
            resultDesc = result.first;
        }
        setResult(resultCode, resultDesc, result.second);
    }

    private byte[] decryptBody(byte[] responseData) {
        // Head byte 0 names the body's encoding, and the body is everything after the 32-byte
        // head; a 100-byte decoded reply gives 68 body bytes from offset 32.
        int et = decodeServerEncryptType(responseData);
        try {
            return decrypt(et, responseData, RESPONSE_HEAD_LENGTH,
                    responseData.length - RESPONSE_HEAD_LENGTH);
        } catch (Exception e) {
            // Exceptions from decrypt, such as the missing-session IllegalArgumentException,
            // become null here, which the caller reports as "decrypt error".
            e.printStackTrace();
            return null;
        }
    }

    private byte[] decodeBase64(byte[] datas) {
        byte[] decoded = null;
        try {
            // Uses Android Base64 with DEFAULT flags, which accept line breaks in the input.
            decoded = android.util.Base64.decode(datas, android.util.Base64.DEFAULT);
        } catch (Exception e) {
            decoded = new byte[0];
            e.printStackTrace();
        }
        return decoded;
    }

    /**
     * 获取返回的MD5信息，并判断MD5信息是否匹配
     */
    private boolean verifyResponseMd5(byte[] datas) {
        boolean match = false;
        try {
            // The checksum covers only the bytes after the 32-byte head.
            byte[] cs = new byte[datas.length - RESPONSE_HEAD_LENGTH];
            System.arraycopy(datas, RESPONSE_HEAD_LENGTH, cs, 0, cs.length);
            String md5 = Md5Utils.md5Hex(cs);
            if (md5 == null) {
                return false;
            }

            // Head byte 7 gives the start index into the hex digest, and bytes 8-11 hold the four
            // expected characters. For offset 5, digest characters 5 to 8 are compared. The byte
            // is signed, so values above 127 become negative, make substring throw, and end as
            // false.
            int offset = datas[7];
            int len = offset + 4;
            // Rejects offsets whose four-character window would run past the end of the digest.
            if (len > md5.length()) {
                return false;
            }

            String md5span = md5.substring(offset, len);
            String remote = new String(datas, 8, 4, "utf-8");
            // The comparison ignores case, so upper- or lower-case hex from the server both match.
            match = remote.equalsIgnoreCase(md5span);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return match;
    }

    private static int decodeHeadResultCode(byte[] datas) {
        byte[] rc = new byte[4];
        // Copies the four bytes at offsets 3-6 and converts them with ByteConverter.toInt.
        System.arraycopy(datas, 3, rc, 0, rc.length);
        return ByteConverter.toInt(rc);
    }

    private JSONObject decodeJSON(byte[] datas) {
        JSONObject body = null;
        try {
            body = (JSONObject) JsonUtils.decodeJsonValue(datas, "utf-8");
        } catch (Exception e) {
            body = null;
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Only types 0, 1 and 4 produce data; any other value returns null, which the caller treats as
     * a decrypt error.
     */
    private byte[] decrypt(int et, byte[] datas, int start, int len) throws Exception {
        byte[] body = null;
        switch (et) {
            /**
             * not encrypt.
             */
            case ENCRYPT_RAW: {
                body = new byte[len];
                System.arraycopy(datas, start, body, 0, body.length);
                break;
            }
            /**
             * gzip uncompress.
             */
            case ENCRYPT_GZIP:
                body = decodeGzip(datas, start, len);
                break;

            /**
             * AES decrypt
             */
            case ENCRYPT_AES:
                // Uses the current session's AES key; with no session, decryptAes throws
                // IllegalArgumentException.
                body = decryptAes(getAESKey(), datas, start, len);
                break;
        }
        return body;
    }

    /**
     * Inflates the slice in 1 KB chunks into a buffer presized to the compressed length; any
     * failure, including a corrupt stream, returns null.
     */
    private static byte[] decodeGzip(byte[] datas, int start, int len) {
        byte[] body = null;
        GZIPInputStream gis = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(len);
            gis = new GZIPInputStream(new ByteArrayInputStream(datas, start, len));
            byte[] b = new byte[1024];
            int read = -1;
            while ((read = gis.read(b)) != -1) {
                baos.write(b, 0, read);
            }
            body = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            body = null;
        } finally {
            // The stream is closed in all cases, and a close failure only prints its trace.
            if (gis != null) {
                try {
                    gis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return body;
    }

    /**
     * AES对称密钥算法解析
     */
    private static byte[] decryptAes(byte[] key, byte[] data, int offset, int len) {
        if (key == null) {
            // A null key is reported as an invalid session rather than passed on to the cipher.
            throw new IllegalArgumentException("Invalid Session");
        }

        byte[] remote = new byte[len];
        System.arraycopy(data, offset, remote, 0, remote.length);
        byte[] plain = null;
        try {
            // Any cipher failure, such as bad padding from a wrong key, is swallowed and yields
            // null.
            plain = AesCipher.decryptAes(key, remote);
        } catch (Exception e) {
            plain = null;
        }
        return plain;
    }

    private static int decodeServerEncryptType(byte[] datas) {
        // The signed head byte is widened to int, so only the values 0, 1 and 4 match the decrypt
        // cases.
        return datas[0];
    }

    /**
     * 获取解析成功后的错误描述
     *
     * @param hint 提示信息
     * @return
     */
    final String getNoArgsErrorDesc(String hint) {
        // Every data-error helper ends in getDataErrorDesc, which returns the same localized
        // bdp_request_data_error string whatever format and hint it gets, so hints such as
        // "checksum error" never reach the description.
        return getDataErrorDesc("%s", hint);
    }

    /**
     * 获取服务端字段不存在的错误信息
     *
     * @param hint 提示信息
     * @return
     */
    protected final String getAbsentErrorDesc(String hint) {
        return getDataErrorDesc("%s %s", "absent", hint);
    }

    /**
     * 获取服务端字段格式有误的错误信息
     *
     * @param hint 提示信息
     * @return
     */
    protected final String getFormatErrorDesc(String hint) {
        return getDataErrorDesc("%s %s", "format", hint);
    }

    /**
     * 获取服务端字段格式不合法的错误信息
     *
     * @param hint 提示信息
     * @return
     */
    protected final String getIllegalErrorDesc(String hint) {
        return getDataErrorDesc("%s %s", "illegal", hint);
    }

    /**
     * The format and arguments do not affect the result; the text comes only from the
     * bdp_request_data_error resource.
     */
    protected final String getDataErrorDesc(String fmt, Object... args) {
        Context ctx = getAppContext();
        String defDesc =
                ctx.getString(ResourceUtils
                        .getStringId(ctx, "bdp_request_data_error"));
        return defDesc;
    }

    /**
     * 返回网络错误描述
     *
     * @param fmt
     * @param args
     * @return
     */
    protected final String getErrorDesc(String fmt, Object... args) {
        // Returns the localized bdp_request_net_error string; fmt and args do not change it.
        Context ctx = getAppContext();
        String defDesc =
                ctx.getString(ResourceUtils
                        .getStringId(ctx, "bdp_request_net_error"));
        return defDesc;
    }

    /**
     * 根据协议头中的结果码判断数据是否有效
     *
     * {@link com.baidu.game.publish.base.network.SessionManager#getError(Context, int)}
     *
     * @param resultCode
     * @return
     */
    protected final boolean onResponseHeadResultCode(int resultCode) {
        // Code 2 marks the session invalid and logs out. Code 0x12 (18) marks the access token
        // invalid, clears the account and turns off auto-login. Any other non-zero code has no
        // side effect here but still counts as an error.
        switch (resultCode) {
            case 0x2:
                protocolContext.onLoginInvalid(appContext, "session invalid " + resultCode);
                protocolContext.logoutWithCode(getAppContext(), resultCode);
                break;
            case 0x12:
                protocolContext.onLoginInvalid(appContext, "accesstoken invalid " + resultCode);
                protocolContext.clearAccountWithCode(getAppContext(), resultCode);
                AccountLogin.clearAutoLogin(getAppContext());
                break;
        }

        return resultCode != 0;
    }

    final void onPrepareHttpHeader(HttpURLConnection con) {
        // Must run on the connection before it is connected, since request properties cannot be
        // added after that.
        addCommonHttpHeader(con);
    }

    /**
     * Builds the head, then the subclass body, fills in a blank AccessToken, logs a masked copy
     * and packs the packet. Any exception yields an empty array.
     */
    final byte[] onPrepareHttpRequestBody() {
        try {
            byte[] reqHead = onPrepareRequestHead();

            JSONObject reqBody = onPrepareRequestBody(getProtocolContext());
            String jsonData = null;
            if (reqBody != null) {
                try {
                    // Only a present but empty AccessToken is filled, from the logged-in user's
                    // token; an absent field is not added.
                    if (reqBody.has("AccessToken")
                            && TextUtils.isEmpty(reqBody.getString("AccessToken"))) {
                        LoginUser user = LoginService.getInstance().getLoginUser();
                        if (user != null && !TextUtils.isEmpty(user.getAccessToken())) {
                            reqBody.put("AccessToken", user.getAccessToken());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                jsonData = reqBody.toString();
            }
            // 日志中隐藏AccessToken
            String logData = jsonData == null ? "" : jsonData;
            // The token is masked as "***" only in the log string; jsonData is sent with the real
            // token.
            String token = reqBody == null ? null : reqBody.optString("AccessToken", null);
            if (!TextUtils.isEmpty(token)) {
                logData = logData.replace(token, "***");
            }
            Logger.info("Post: >>>>>>上行 : "
                    + ("ACT = " + actID + logData));
            return assembleHttpRequestBody(reqHead, jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new byte[0];
    }

    private byte[] assembleHttpRequestBody(byte[] requestHead, String jsonData)
            throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, Exception {
        // With no JSON, the bare head is sent and head bytes 37-41 stay zero.
        if (TextUtils.isEmpty(jsonData)) {
            return requestHead;
        }

        byte[] body = encrypt(jsonData);
        byte[] packet = null;
        // Picks a random offset from 0 to 28, since nextInt(29) excludes 29, and stores it in byte
        // 37. Then the four hex characters at that offset go into bytes 38-41; for offset 10 these
        // are digest characters 10 to 13. The server-side check mirrors verifyResponseMd5.
        int md5Offset = new Random().nextInt(RESPONSE_HEAD_LENGTH - 3);
        requestHead[37] = (byte) md5Offset;
        String md5 = Md5Utils.md5Hex(body);
        // When the digest is missing or too short, null is returned instead of a packet.
        if (md5 == null || md5.length() < (md5Offset + 4)) {
            packet = null;
        } else {
            System.arraycopy(md5.substring(md5Offset, md5Offset + 4).getBytes("utf-8"), 0,
                    requestHead, 38, 4);
            // The packet is the 64-byte head followed directly by the encoded body.
            packet = new byte[requestHead.length + body.length];
            System.arraycopy(requestHead, 0, packet, 0, requestHead.length);
            System.arraycopy(body, 0, packet, requestHead.length, body.length);
        }

        return packet;
    }

    private byte[] encrypt(String params) throws InvalidKeyException, NoSuchPaddingException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception {
        byte[] body = params.getBytes("utf-8");
        // The default encryptType of -1, left when setEncryptType was never called, matches no
        // case and yields an empty body.
        switch (encryptType) {
            /**
             * not encrypt
             */
            case ENCRYPT_RAW:
                return body;
            /**
             * gzip compress
             */
            case ENCRYPT_GZIP:
                return gzip(params);
            /**
             * AES encrypt
             */
            case ENCRYPT_AES:
                // Encrypts the UTF-8 JSON with the session's AES key; with no session this throws
                // IllegalArgumentException, caught in onPrepareHttpRequestBody.
                return encryptAes(getAESKey(), params.getBytes("utf-8"));
        }
        return new byte[0];
    }

    /**
     * 客户端使用AES对称加密算法 {@link AesCipher#encryptAes(byte[],byte[])}.
     *
     * {@link #getAESKey()}
     *
     * @param key 密钥数据
     * @param data 请求数据
     * @return 加密后的数据
     * @throws InvalidKeyException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws Exception
     */
    private static byte[] encryptAes(byte[] key, byte[] data) throws InvalidKeyException,
            NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, Exception {
        // Fails early with "Invalid Session" instead of letting the cipher reject a null key.
        if (key == null) {
            throw new IllegalArgumentException("Invalid Session");
        }
        return AesCipher.encryptAes(key, data);
    }

    /**
     * 在进行gzip数据压缩
     *
     * {@link GZIPOutputStream#write(byte[],int,int)}
     *
     * {@link GZIPOutputStream#flush()}
     *
     * {@link GZIPOutputStream#close()}
     *
     * {@link ByteArrayOutputStream#toByteArray()}
     *
     * @param params 请求数据
     * @return 需要发送的数据
     */
    private static byte[] gzip(String params) {
        byte[] compressed = null;
        try {
            byte[] datas = params.getBytes("utf-8");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(datas);
            gos.flush();
            // close finishes the deflater and writes the gzip trailer, so toByteArray must come
            // after it or the output would be truncated.
            gos.close();
            compressed = bos.toByteArray();
        } catch (IOException e) {
            // An IOException gives an empty array, which is then sent as the body.
            compressed = new byte[0];
            e.printStackTrace();
        }
        return compressed;
    }

    /**
     * Head layout: bytes 0-31 session id, 32-33 protocol version 3, 34 encryption type, 35-36 act
     * id, 37-41 checksum offset and fragment (filled in later by assembleHttpRequestBody), 42-49
     * app id, 50-63 zero.
     */
    private byte[] onPrepareRequestHead() {
        byte[] requestHead = new byte[REQUEST_HEAD_LENGTH];
        Arrays.fill(requestHead, (byte) 0);

        // session_id offset 0-32
        byte[] sessionId = getSessionID();
        if (sessionId != null) {
            // Exactly 32 bytes are copied, so a session id shorter than 32 bytes makes arraycopy
            // throw, and onPrepareHttpRequestBody then returns an empty array.
            System.arraycopy(sessionId, 0, requestHead, 0, SESSION_LENGTH);
        }
        // protocol version offset 32-34
        // currently only supports version 03
        byte[] bytes = ByteConverter.toBytes2((short) 0x3);
        // The version is packed into two bytes by ByteConverter.toBytes2.
        System.arraycopy(bytes, 0, requestHead, 32, 2);

        // encrypt type offset 34-35
        if (encryptType != -1) {
            // An unset type (-1) leaves byte 34 at zero.
            requestHead[34] = (byte) encryptType;
        }

        // interface type offset 35-37
        if (actID != -1) {
            bytes = ByteConverter.toBytes2(actID);
            System.arraycopy(bytes, 0, requestHead, 35, 2);
        }

        // appid offset 42-8
        // appid is 8 bytes
        if (appID != -1) {
            // The app id fills eight bytes, from 42 to 49.
            bytes = ByteConverter.toBytes8(appID);
            System.arraycopy(bytes, 0, requestHead, 42, 8);
        }

        return requestHead;
    }

    protected static void addHeader(String name, String value, HttpURLConnection conn) {
        // Values are percent-encoded, so a model name like "Pixel 7" is sent as "Pixel%207";
        // addRequestProperty lets the same name appear more than once.
        conn.addRequestProperty(name, Uri.encode(value));
    }
}
