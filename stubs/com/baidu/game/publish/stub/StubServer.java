/*
 * Stand-in for the SDK's own HTTP server (passport, analytics and pay URLs of base/Constant), for
 * tests and the example. It is a plain com.sun.net.httpserver server on 127.0.0.1 that reads each
 * request the way base/network/ProtocolRequest writes it (64-byte head, payload raw, gzip or AES
 * with the session key) and answers with the SDK's framing (base64 of a 32-byte head and the JSON
 * payload). Its answers are computed from the requests: it holds its own RSA key pair and hands
 * the public key over through the key-rotation answer (1002 + PubKey) of the session request, keeps
 * sessions, accounts, tokens, SMS codes, orders and subscriptions in memory, gives a new guest to a
 * new device and the same account to the same phone or third-party id. Only the JDK and the SDK's
 * codec classes are used, so it runs inside or outside Robolectric.
 *
 * Use: StubServer s = new StubServer().start(); point Constant.defaultPassportUrl at
 * s.passportUrl(), Constant.payUrl at s.payUrl(), Constant.bdPlatformAnalyticsUrl at
 * s.analyticsUrl() and OperationConfig.announceUrl at s.passportUrl(); s.stop() at the end. A test
 * plays the user's phone with smsCode(cc, mobileNo) and changes the server's settings through
 * config(); it reads what came in through acts() and tags(), and plays a failing server with
 * dropSessions() (sessions time out), failNext(act, code, inHead) and corruptNext(act).
 */
package com.baidu.game.publish.stub;

import com.baidu.game.publish.base.net.session.crypto.AesCipher;
import com.baidu.game.publish.base.net.session.crypto.ByteConverter;
import com.baidu.game.publish.base.net.session.crypto.HexCodec;
import com.baidu.game.publish.base.net.session.crypto.Md5Utils;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;

public class StubServer {

    public static final String PASSPORT_PATH = "/union/game/call";
    public static final String PAY_PATH = "/cash/game/call";
    public static final String ANALYTICS_PATH = "/data/game/call";

    /** Result codes this server gives besides those the SDK itself names. */
    public static final int ERR_BAD_REQUEST = 1;
    public static final int ERR_UNKNOWN_ACT = 2001;
    public static final int ERR_APP_KEY = 1001;
    public static final int ERR_SMS_CODE = 30001;
    public static final int ERR_ALREADY_BOUND = 30002;
    public static final int ERR_NOT_BOUND_PHONE = 30003;
    public static final int ERR_AUTO_LOGIN = 36001;
    public static final int ERR_NO_ORDER = 70001;
    public static final int ERR_GUEST_PAY = 70002;

    /** Codes the SDK reads. */
    public static final int RSA_KEY_ROTATE = 1002;
    public static final int HEAD_SESSION_INVALID = 2;
    public static final int HEAD_TOKEN_INVALID = 18;
    public static final int PAY_VERIFIED_BEFORE = 10008;
    public static final int SUB_ACTIVE = 72002;
    public static final int SUB_UNKNOWN = 72003;
    public static final int AGE_LIMIT_CHOOSE = 350104;
    public static final int AGE_LIMIT_EXCEEDED = 350101;
    public static final int ACCOUNT_FORBIDDEN = 95;
    public static final int ACCOUNT_FORBIDDEN_AUTO = 80030;
    public static final int RISK_CAPTCHA = 80031;

    /** Acts served only for the account of a valid AccessToken (else head code 18). */
    private static final List<Integer> TOKEN_ACTS = Arrays.asList(15, 55, 73, 74, 78, 200, 304, 310, 311, 314, 395, 397, 408);

    private static final int REQUEST_HEAD = 64;
    private static final int RESPONSE_HEAD = 32;

    /** Settings a test may change; read on every request. */
    public static class Config {
        /** When set (non-null), act 1 refuses any other AppKey. */
        public volatile String appKey;
        public volatile String supportGuest = "1";
        public volatile String showLoginDefault = "1";
        public volatile String registDefault = "0";
        public volatile String upgradeDefault = "0";
        /** "0": a guest must bind before paying. */
        public volatile String allowGuestPay = "1";
        public volatile String dontNeedNotifyCp = "0";
        public volatile String grayMode = "0";
        /** ids: 1 phone, 2 guest, 3 Facebook, 4 Google, 5 LINE, 7 Twitter. */
        public volatile String loginList = "1,2,3,4,5,7";
        public volatile String googleClientId = "stub-google-client-id";
        public volatile String lineChannelId = "1650000000";
        public volatile String appsFlyerDevKey = "stubAppsFlyerDevKey";
        public volatile String twitterApiKey = "stub-twitter-key";
        public volatile String twitterApiKeySecret = "stub-twitter-secret";
        public volatile String realNameAuthOpen = "0";
        public volatile String realNameAuthForce = "0";
        public volatile String realNameAuthCheckWay = "1";
        /** Heartbeat interval handed out in act 1 (ms); 0 leaves the SDK's default. */
        public volatile long keepAliveMs = 0;
        /** Japanese age limits on pay (act 395/310 answer 350104 / 350101). */
        public volatile boolean payAgeLimit = false;
        /** Unread announcements reported by act 200. */
        public volatile int unreadAnnouncements = 0;
        /** Landscape flag reported by act 200; -1 echoes the client's Screen_Orient. */
        public volatile int landscapeFlag = -1;
        /**
         * Forbidden accounts, by credential ("cc-mobileNo", "loginType:id") or AccountID: act 72
         * answers 95, the saved-account logins (46/62) answer 80030.
         */
        public final java.util.Set<String> forbidden = java.util.concurrent.ConcurrentHashMap.newKeySet();
        /** Credentials whose act 72 login first asks for the swipe captcha (80031) until IsVerify is 1. */
        public final java.util.Set<String> risky = java.util.concurrent.ConcurrentHashMap.newKeySet();
    }

    private static final class Session {
        String id;
        byte[] key;
        String device;
    }

    private static final class Account {
        String accountId;
        String uid;
        String userName;
        String displayName;
        boolean guest;
        String loginType;
        String phone;
        final Map<String, String> thirdParty = new LinkedHashMap<String, String>();
        String autoLoginSign;
        int realNameAuth;
        String age;
        long loginAt;
        boolean registered;
    }

    private static final class Order {
        String cashOrderSerial;
        String cooperatorOrderSerial;
        String accountId;
        long amountCent;
        int status;
        String purchaseToken;
        long createdAt;
    }

    private static final class Sub {
        String accountId;
        String subProductId;
        String cpOrderId;
        String period;
        String extendJson;
        String purchaseToken;
        long start;
        long end;
    }

    private final Config config = new Config();
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsaKeys;

    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> phones = new HashMap<String, String>();
    private final Map<String, String> thirdParties = new HashMap<String, String>();
    private final Map<String, String> deviceGuests = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final List<Sub> subs = new ArrayList<Sub>();
    private final List<Map<String, Object>> tags = new ArrayList<Map<String, Object>>();
    private final List<Integer> acts = new ArrayList<Integer>();
    private final Map<Integer, int[]> failures = new HashMap<Integer, int[]>();
    private int nextAccount = 1;
    private int nextOrder = 1;

    private HttpServer server;
    private volatile String lastOaid;
    private ExecutorService executor;

    public StubServer() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, random);
            rsaKeys = generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Config config() {
        return config;
    }

    /** Binds 127.0.0.1 on a free port and starts serving. */
    public StubServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.start();
        log("listening on " + baseUrl());
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String passportUrl() {
        return baseUrl() + PASSPORT_PATH;
    }

    public String payUrl() {
        return baseUrl() + PAY_PATH;
    }

    public String analyticsUrl() {
        return baseUrl() + ANALYTICS_PATH;
    }

    /** The last SMS code sent to the phone, as the user would read it; null if none. */
    public String smsCode(String cc, String mobileNo) {
        synchronized (lock) {
            return smsCodes.get(phoneKey(cc, mobileNo));
        }
    }

    /** The act ids received, in order. */
    public List<Integer> acts() {
        synchronized (lock) {
            return new ArrayList<Integer>(acts);
        }
    }

    /** Forgets every session, as when they time out: a request in one then gets head code 2. */
    public void dropSessions() {
        synchronized (lock) {
            sessions.clear();
        }
    }

    /**
     * The next request of the act is refused with the code instead of being served: in the answer's
     * head when inHead, else as its ResultCode.
     */
    public void failNext(int act, int code, boolean inHead) {
        synchronized (lock) {
            failures.put(act, inHead ? new int[] {code, 1} : new int[] {code, 0});
        }
    }

    /** The next answer to the act carries a checksum that does not match its payload. */
    public void corruptNext(int act) {
        synchronized (lock) {
            failures.put(act, new int[] {0, 2});
        }
    }

    /** Tags received through act 40: ID, TIME, AccessToken and the decoded ExtendJson (Extend). */
    public List<Map<String, Object>> tags() {
        synchronized (lock) {
            return new ArrayList<Map<String, Object>>(tags);
        }
    }

    /** The AccountID the server gave with the access token; null once the token is gone (logout). */
    public String accountIdOf(String accessToken) {
        synchronized (lock) {
            Account account = accountOf(accessToken);
            return account == null ? null : account.accountId;
        }
    }

    /** Ends every login: each access token given so far is refused from now on (head code 18). */
    public void expireLogins() {
        synchronized (lock) {
            tokens.clear();
        }
    }

    /** The Uid the server gave with the access token, or null. */
    public String uidOf(String accessToken) {
        synchronized (lock) {
            Account account = accountOf(accessToken);
            return account == null ? null : account.uid;
        }
    }

    public int accountCount() {
        synchronized (lock) {
            return accounts.size();
        }
    }

    /** The OAID the device sent with its last session request (act 1); null before one. */
    public String oaid() {
        return lastOaid;
    }

    /** Sets the real-name state (0 none, 1 adult, 2 minor) of the account holding the token. */
    public boolean setRealNameAuth(String accessToken, int state) {
        synchronized (lock) {
            Account account = accountOf(accessToken);
            if (account == null) {
                return false;
            }
            account.realNameAuth = state;
            return true;
        }
    }

    /** Status of the game order (0 unpaid, 1 paid, 2 failed), or -1 if unknown. */
    public int orderStatus(String cooperatorOrderSerial) {
        synchronized (lock) {
            for (Order o : orders.values()) {
                if (cooperatorOrderSerial.equals(o.cooperatorOrderSerial)) {
                    return o.status;
                }
            }
            return -1;
        }
    }

    /** Status of the subscription order of the game order (0 created, 1 started by a purchase), or -1. */
    public int subStatus(String cpOrderId) {
        synchronized (lock) {
            for (Sub s : subs) {
                if (cpOrderId.equals(s.cpOrderId)) {
                    return s.purchaseToken == null ? 0 : 1;
                }
            }
            return -1;
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            if ("GET".equals(exchange.getRequestMethod())) {
                servePage(exchange);
                return;
            }
            byte[] body = readAll(exchange.getRequestBody());
            byte[] answer = answer(exchange.getRequestURI().getPath(), body);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, answer.length);
            OutputStream os = exchange.getResponseBody();
            os.write(answer);
            os.close();
        } catch (Exception e) {
            log("failed: " + e);
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** The pages the SDK opens in its web views (operation panel, announcements, real name). */
    private void servePage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String html = "<html><head><title>" + path + "</title></head><body><p>" + path
                + "</p></body></html>";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /** Decodes one protocol request and encodes the answer; null means HTTP 404. */
    private byte[] answer(String path, byte[] body) throws Exception {
        if (body.length < REQUEST_HEAD) {
            log("short request: " + body.length + " bytes");
            return frame(ProtocolRequest.ENCRYPT_RAW, ERR_BAD_REQUEST, null, null);
        }
        byte[] sessionId = Arrays.copyOfRange(body, 0, 32);
        int type = body[34];
        int act = (short) ((body[35] & 0xff) | ((body[36] & 0xff) << 8));
        long appId = readLong(body, 42);
        synchronized (lock) {
            acts.add(act);
        }
        if (!path.equals(pathOf(act))) {
            log("act " + act + " sent to " + path + ", expected " + pathOf(act));
            return null;
        }
        byte[] payload = Arrays.copyOfRange(body, REQUEST_HEAD, body.length);

        Session session;
        synchronized (lock) {
            session = sessions.get(new String(sessionId, StandardCharsets.US_ASCII));
        }
        boolean zeroSession = true;
        for (byte b : sessionId) {
            if (b != 0) {
                zeroSession = false;
                break;
            }
        }
        if (!zeroSession && session == null) {
            log("act " + act + ": unknown session");
            return frame(ProtocolRequest.ENCRYPT_RAW, HEAD_SESSION_INVALID, null, null);
        }

        if (payload.length > 0) {
            int offset = body[37];
            String md5 = Md5Utils.md5Hex(payload);
            String sent = new String(body, 38, 4, StandardCharsets.US_ASCII);
            if (offset < 0 || offset + 4 > md5.length() || !md5.substring(offset, offset + 4).equalsIgnoreCase(sent)) {
                log("act " + act + ": checksum mismatch");
                return frame(ProtocolRequest.ENCRYPT_RAW, ERR_BAD_REQUEST, null, null);
            }
        }
        byte[] plain;
        if (type == ProtocolRequest.ENCRYPT_AES) {
            if (session == null) {
                return frame(ProtocolRequest.ENCRYPT_RAW, HEAD_SESSION_INVALID, null, null);
            }
            plain = payload.length == 0 ? payload : AesCipher.decryptAes(session.key, payload);
        } else if (type == ProtocolRequest.ENCRYPT_GZIP) {
            plain = payload.length == 0 ? payload : gunzip(payload);
        } else {
            plain = payload;
        }
        Map<String, Object> req = plain.length == 0 ? new LinkedHashMap<String, Object>()
                : StubJson.parseObject(new String(plain, StandardCharsets.UTF_8));
        log(">> act " + act + " type " + type + " " + hideToken(req));

        int[] failure;
        synchronized (lock) {
            failure = failures.remove(act);
        }
        if (failure == null && act == 1) {
            return handshake(req, appId);
        }
        Reply reply;
        synchronized (lock) {
            reply = failure == null ? dispatch(act, req, session)
                    : failure[1] == 1 ? Reply.head(failure[0]) : Reply.code(failure[0], "refused (test)");
        }
        log("<< act " + act + " head " + reply.headCode + " " + (reply.json == null ? "" : StubJson.write(reply.json)));
        byte[] key = session == null ? null : session.key;
        byte[] framed = frame(type, reply.headCode, reply.json, key);
        if (failure != null && failure[1] == 2) {
            byte[] raw = Base64.getDecoder().decode(framed);
            raw[8] = (byte) (raw[8] == 'x' ? 'y' : 'x');
            framed = Base64.getEncoder().encode(raw);
        }
        return framed;
    }

    private static String pathOf(int act) {
        switch (act) {
            case 40:
                return ANALYTICS_PATH;
            case 304:
            case 310:
            case 311:
            case 314:
            case 395:
            case 397:
            case 408:
                return PAY_PATH;
            default:
                return PASSPORT_PATH;
        }
    }

    /** Head code and JSON of one answer. */
    private static final class Reply {
        int headCode;
        Map<String, Object> json;

        static Reply head(int code) {
            Reply r = new Reply();
            r.headCode = code;
            return r;
        }

        static Reply code(int resultCode, String desc) {
            Reply r = new Reply();
            r.json = new LinkedHashMap<String, Object>();
            r.json.put("ResultCode", String.valueOf(resultCode));
            if (desc != null) {
                r.json.put("Result", desc);
            }
            return r;
        }

        static Reply ok() {
            return code(0, null);
        }

        Reply put(String key, Object value) {
            json.put(key, value);
            return this;
        }
    }

    // ------------------------------------------------------------------ session (act 1)

    private byte[] handshake(Map<String, Object> req, long appId) throws Exception {
        byte[] key = decryptSign(str(req, "Sign"));
        String appKey = key == null ? null : decryptField(key, str(req, "AppKey"));
        if (key == null || appKey == null) {
            Map<String, Object> json = Reply.code(RSA_KEY_ROTATE, "public key changed").json;
            json.put("PubKey", ((RSAPublicKey) rsaKeys.getPublic()).getModulus().toString(16));
            log("<< act 1: 1002 PubKey");
            return frame(ProtocolRequest.ENCRYPT_RAW, 0, json, null);
        }
        if (appKey.isEmpty() || (config.appKey != null && !config.appKey.equals(appKey))) {
            log("<< act 1: AppKey refused");
            return frame(ProtocolRequest.ENCRYPT_AES, 0, Reply.code(ERR_APP_KEY, "AppKey not valid").json, key);
        }
        Session session = new Session();
        session.id = HexCodec.bytesToHex(randomBytes(16));
        session.key = key;
        String device = decryptField(key, str(req, "CUID_ENCRYPT"));
        if (device == null || device.isEmpty()) {
            device = decryptField(key, str(req, "AdId"));
        }
        session.device = device == null || device.isEmpty() ? session.id : device;
        lastOaid = decryptField(key, str(req, "OAID"));
        synchronized (lock) {
            sessions.put(session.id, session);
        }

        Reply reply = Reply.ok().put("SessionId", session.id);
        if (config.keepAliveMs > 0) {
            reply.put("KeepAliveTime", config.keepAliveMs);
        }
        reply.put("ServerTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Map<String, Object> versions = new LinkedHashMap<String, Object>();
        versions.put("ErrorDescVer", "1");
        reply.put("ConfigureVersion", versions);
        Map<String, Object> realName = new LinkedHashMap<String, Object>();
        realName.put("Open", config.realNameAuthOpen);
        realName.put("Force", config.realNameAuthForce);
        realName.put("CheckWay", config.realNameAuthCheckWay);
        Map<String, Object> sdkConfig = new LinkedHashMap<String, Object>();
        sdkConfig.put("sdk_RealNameAuth", realName);
        reply.put("SdkConfig", sdkConfig);
        log("<< act 1: session " + session.id + " device " + session.device);
        return frame(ProtocolRequest.ENCRYPT_AES, 0, reply.json, key);
    }

    /** The client's AES key from Sign (hex of RSA blocks); null when it was not made with our key. */
    private byte[] decryptSign(String sign) {
        if (sign == null || sign.isEmpty()) {
            return null;
        }
        try {
            byte[] data = HexCodec.hexToBytes(sign);
            int block = (((RSAPublicKey) rsaKeys.getPublic()).getModulus().bitLength() + 7) / 8;
            if (data.length % block != 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, rsaKeys.getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, block));
            }
            byte[] key = out.toByteArray();
            return key.length == 16 ? key : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static String decryptField(byte[] key, String hex) {
        if (hex == null) {
            return null;
        }
        try {
            return new String(AesCipher.decryptAes(key, HexCodec.hexToBytes(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ acts

    private Reply dispatch(int act, Map<String, Object> req, Session session) {
        Account account = accountOf(str(req, "AccessToken"));
        if (account == null && TOKEN_ACTS.contains(act)) {
            return Reply.head(HEAD_TOKEN_INVALID);
        }
        switch (act) {
            case 0:
                return appInit(req, session);
            case 9:
                tokens.remove(str(req, "AccessToken"));
                return Reply.ok();
            case 14:
                return errorTable();
            case 15:
                return heartbeat(account);
            case 40:
                return tagUpload(req);
            case 46:
            case 62:
                return autoLogin(req, act == 46 ? "AutoLoginSign" : "guestAutoLoginSign");
            case 55:
                return authenticate(account);
            case 61:
                return silentLogin(session);
            case 66:
                return sendSmsCode(str(req, "cc"), str(req, "mobileNo"));
            case 72:
                return credentialLogin(req, session);
            case 73:
                return bindPhone(req, account);
            case 74:
                return bindThirdParty(req, account);
            case 78:
                return verify(req, account);
            case 200:
                return announce(req, account);
            case 304:
                return cashOrder(req, account);
            case 310:
                return subOrder(req, account);
            case 311:
                return subList(req, account);
            case 314:
                return subStatus(req, account);
            case 395:
                return payOrder(req, account);
            case 397:
                return payResult(req, account);
            case 408:
                return setAge(req, account);
            default:
                return Reply.code(ERR_UNKNOWN_ACT, "unknown act " + act);
        }
    }

    private Reply appInit(Map<String, Object> req, Session session) {
        Reply reply = Reply.ok();
        Map<String, Object> guest = new LinkedHashMap<String, Object>();
        guest.put("show_login_default", config.showLoginDefault);
        guest.put("support_guest", config.supportGuest);
        guest.put("regist_default", config.registDefault);
        guest.put("upgrade_default", config.upgradeDefault);
        guest.put("allow_guest_pay", config.allowGuestPay);
        guest.put("dont_need_notify_cp", config.dontNeedNotifyCp);
        guest.put("gray_mode", config.grayMode);
        reply.put("sdk_guest_config", guest);

        Map<String, Object> android = new LinkedHashMap<String, Object>();
        android.put("google", single("clientId", config.googleClientId));
        android.put("line", single("channelId", config.lineChannelId));
        android.put("appsflyer", single("appsFlyerDevKey", config.appsFlyerDevKey));
        Map<String, Object> twitter = single("apiKey", config.twitterApiKey);
        twitter.put("apiKeySecret", config.twitterApiKeySecret);
        android.put("twitter", twitter);
        reply.put("appSdkConfig", single("android", android));
        reply.put("loginList", single("android", config.loginList));

        // A guest made offline (loginLocal) is registered under the id the device gave it.
        String cpId = str(req, "cpId");
        if ("true".equals(str(req, "isGuestFirstLogin")) && cpId != null && !cpId.isEmpty()) {
            Account account = null;
            for (Account each : accounts.values()) {
                if (cpId.equals(each.uid)) {
                    account = each;
                }
            }
            if (account == null) {
                account = newAccount(true, "guest", session == null ? null : session.device);
                account.uid = cpId;
                String name = str(req, "userName");
                if (name != null && !name.isEmpty()) {
                    account.displayName = name;
                    account.userName = name;
                }
            }
            reply.put("guest_login_result", loginFields(account, false).json);
        }
        return reply;
    }

    private Reply errorTable() {
        Map<String, Object> table = new LinkedHashMap<String, Object>();
        table.put(String.valueOf(HEAD_SESSION_INVALID), "Session expired, please try again");
        table.put(String.valueOf(HEAD_TOKEN_INVALID), "Login expired, please log in again");
        table.put("Default", "Request failed, please try again");
        return Reply.ok().put("ErrorDescList", table);
    }

    private Reply heartbeat(Account account) {
        return Reply.ok().put("OnlineTime", (System.currentTimeMillis() - account.loginAt) / 1000);
    }

    @SuppressWarnings("unchecked")
    private Reply tagUpload(Map<String, Object> req) {
        Object list = req.get("TAGLIST");
        if (!(list instanceof List)) {
            return Reply.code(ERR_BAD_REQUEST, "TAGLIST missing");
        }
        for (Object item : (List<Object>) list) {
            if (!(item instanceof Map)) {
                continue;
            }
            Map<String, Object> tag = new LinkedHashMap<String, Object>((Map<String, Object>) item);
            String extend = str(tag, "ExtendJson");
            if (extend != null) {
                tag.put("Extend", StubJson.parseObject(
                        new String(Base64.getDecoder().decode(extend), StandardCharsets.UTF_8)));
            }
            tags.add(tag);
        }
        return Reply.ok();
    }

    private Reply autoLogin(Map<String, Object> req, String signKey) {
        Account account = accounts.get(str(req, "AccountIDValue"));
        String sign = str(req, signKey);
        if (account == null || sign == null || !sign.equals(account.autoLoginSign)) {
            return Reply.code(ERR_AUTO_LOGIN, "Auto login expired, please log in again");
        }
        if (config.forbidden.contains(account.accountId)) {
            return Reply.code(ACCOUNT_FORBIDDEN_AUTO, "This account is forbidden");
        }
        return loginFields(account, false).put("IsRealNameAuth", String.valueOf(account.realNameAuth));
    }

    private Reply authenticate(Account account) {
        boolean minor = account.realNameAuth == 2;
        return Reply.ok()
                .put("IsRealNameAuth", String.valueOf(account.realNameAuth))
                .put("BaiduOauthID", account.accountId)
                .put("AuthInfo", minor ? "Minors may not pay" : "Verified")
                .put("RealNameAuthUrl", baseUrl() + "/realname?AccountID=" + account.accountId)
                .put("IsEnterCashier", minor ? "1" : "0");
    }

    private Reply silentLogin(Session session) {
        String device = session == null ? null : session.device;
        Account account = device == null ? null : accounts.get(deviceGuests.get(device));
        boolean created = false;
        if (account == null || !account.guest) {
            account = newAccount(true, "guest", device);
            created = true;
            if (device != null) {
                deviceGuests.put(device, account.accountId);
            }
        }
        return loginFields(account, created);
    }

    private Reply sendSmsCode(String cc, String mobileNo) {
        if (mobileNo == null || mobileNo.isEmpty()) {
            return Reply.code(ERR_BAD_REQUEST, "Phone number missing");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phoneKey(cc, mobileNo), code);
        log("SMS to +" + cc + " " + mobileNo + ": " + code);
        return Reply.ok();
    }

    /** act 72: log in by phone code or by a third-party id; a new credential makes a new account. */
    private Reply credentialLogin(Map<String, Object> req, Session session) {
        String loginType = str(req, "loginType");
        Map<String, Object> data = StubJson.parseObject(nonNull(str(req, "loginData")));
        String key = credentialKey(loginType, data);
        if (key == null) {
            return Reply.code(ERR_BAD_REQUEST, "loginData not valid");
        }
        if (config.risky.contains(key) && !"1".equals(str(req, "IsVerify"))) {
            return Reply.code(RISK_CAPTCHA, "Security check needed").put("riskLevel", "2")
                    .put("riskVerifyimg", baseUrl() + "/captcha.png");
        }
        if ("tel".equals(loginType) && !takeSmsCode(data)) {
            return Reply.code(ERR_SMS_CODE, "Verification code is wrong");
        }
        Map<String, String> index = "tel".equals(loginType) ? phones : thirdParties;
        Account account = accounts.get(index.get(key));
        if (config.forbidden.contains(key) || (account != null && config.forbidden.contains(account.accountId))) {
            return Reply.code(ACCOUNT_FORBIDDEN, "This account is forbidden");
        }
        boolean created = false;
        if (account == null) {
            account = newAccount(false, loginType, session == null ? null : session.device);
            attach(account, loginType, key, data);
            created = true;
        }
        account.loginType = loginType;
        return loginFields(account, created);
    }

    /** act 73: bind a phone to the logged-in account. */
    private Reply bindPhone(Map<String, Object> req, Account account) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("cc", str(req, "cc"));
        data.put("mobileNo", str(req, "mobileNo"));
        data.put("code", str(req, "code"));
        String key = credentialKey("tel", data);
        if (key == null) {
            return Reply.code(ERR_BAD_REQUEST, "Phone number missing");
        }
        if (!takeSmsCode(data)) {
            return Reply.code(ERR_SMS_CODE, "Verification code is wrong");
        }
        String owner = phones.get(key);
        if (owner != null && !owner.equals(account.accountId)) {
            return Reply.code(ERR_ALREADY_BOUND, "This phone is bound to another account");
        }
        attach(account, "tel", key, data);
        account.loginType = "tel";
        return loginFields(account, false);
    }

    /** act 74: bind a third-party id to the logged-in account. */
    private Reply bindThirdParty(Map<String, Object> req, Account account) {
        String loginType = str(req, "loginType");
        Map<String, Object> data = StubJson.parseObject(nonNull(str(req, "loginData")));
        String key = credentialKey(loginType, data);
        if (key == null || "tel".equals(loginType)) {
            return Reply.code(ERR_BAD_REQUEST, "loginData not valid");
        }
        String owner = thirdParties.get(key);
        if (owner != null && !owner.equals(account.accountId)) {
            return Reply.code(ERR_ALREADY_BOUND, "This " + loginType + " account is bound to another account");
        }
        attach(account, loginType, key, data);
        account.loginType = loginType;
        return loginFields(account, false);
    }

    /**
     * act 78: optType 100 sends a code to the account's phone (the number entered must be the
     * bound one when there is one), 200 checks a code, 300 moves the account to a new phone or
     * third-party id and answers as a login.
     */
    private Reply verify(Map<String, Object> req, Account account) {
        String loginType = str(req, "loginType");
        Map<String, Object> data = StubJson.parseObject(nonNull(str(req, "loginData")));
        String key = credentialKey(loginType, data);
        if (key == null) {
            return Reply.code(ERR_BAD_REQUEST, "loginData not valid");
        }
        String optType = str(req, "optType");
        if ("100".equals(optType)) {
            if (account.phone != null && !account.phone.equals(key)) {
                return Reply.code(ERR_NOT_BOUND_PHONE, "This is not the phone bound to the account");
            }
            return sendSmsCode(str(data, "cc"), str(data, "mobileNo"));
        }
        if ("200".equals(optType)) {
            return takeSmsCode(data) ? Reply.ok() : Reply.code(ERR_SMS_CODE, "Verification code is wrong");
        }
        if ("300".equals(optType)) {
            boolean tel = "tel".equals(loginType);
            if (tel && !takeSmsCode(data)) {
                return Reply.code(ERR_SMS_CODE, "Verification code is wrong");
            }
            String owner = (tel ? phones : thirdParties).get(key);
            if (owner != null && !owner.equals(account.accountId)) {
                return Reply.code(ERR_ALREADY_BOUND, "Already bound to another account");
            }
            if (tel && account.phone != null) {
                phones.remove(account.phone);
                account.phone = null;
            }
            if (!tel && account.thirdParty.containsKey(loginType)) {
                thirdParties.remove(loginType + ":" + account.thirdParty.remove(loginType));
            }
            attach(account, loginType, key, data);
            account.loginType = loginType;
            return loginFields(account, false).put("IsRealNameAuth", String.valueOf(account.realNameAuth));
        }
        return Reply.code(ERR_BAD_REQUEST, "optType not valid");
    }

    private Reply announce(Map<String, Object> req, Account account) {
        long orient = num(req, "Screen_Orient");
        return Reply.ok()
                .put("OperateUrl", baseUrl() + "/operate?AccountID=" + account.accountId)
                .put("AnnounceUrl", baseUrl() + "/announce?AccountID=" + account.accountId)
                .put("Screen_Landscape_Flag", config.landscapeFlag >= 0 ? config.landscapeFlag : orient)
                .put("UnRead", config.unreadAnnouncements);
    }

    // ------------------------------------------------------------------ pay

    private Reply payOrder(Map<String, Object> req, Account account) {
        long amount = num(req, "TotalAmount");
        Reply limit = payRefusal(account, amount);
        if (limit != null) {
            return limit;
        }
        Order order = new Order();
        order.cashOrderSerial = "CO" + (nextOrder++);
        order.cooperatorOrderSerial = str(req, "CooperatorOrderSerial");
        order.accountId = account.accountId;
        order.amountCent = amount;
        order.createdAt = System.currentTimeMillis();
        orders.put(order.cashOrderSerial, order);
        return Reply.ok();
    }

    /** act 397: a purchase token settles the newest unpaid order of the account. */
    private Reply payResult(Map<String, Object> req, Account account) {
        String token = str(req, "Token");
        if (token == null || token.isEmpty()) {
            return Reply.code(ERR_BAD_REQUEST, "Token missing");
        }
        Order pending = null;
        for (Order o : orders.values()) {
            if (token.equals(o.purchaseToken)) {
                return Reply.code(PAY_VERIFIED_BEFORE, "Purchase already verified");
            }
            if (o.accountId.equals(account.accountId) && o.status == 0) {
                pending = o;
            }
        }
        if (pending == null) {
            // A purchase the game never ordered here (found again by checkGooglePay): credit it.
            pending = new Order();
            pending.cashOrderSerial = "CO" + (nextOrder++);
            pending.accountId = account.accountId;
            pending.createdAt = System.currentTimeMillis();
            orders.put(pending.cashOrderSerial, pending);
        }
        pending.status = 1;
        pending.purchaseToken = token;
        return Reply.ok();
    }

    private Reply cashOrder(Map<String, Object> req, Account account) {
        String serial = str(req, "CashOrderSerial");
        for (Order o : orders.values()) {
            if (o.accountId.equals(account.accountId)
                    && (o.cashOrderSerial.equals(serial) || (serial != null && serial.equals(o.cooperatorOrderSerial)))) {
                return Reply.ok()
                        .put("CashOrderSerial", o.cashOrderSerial)
                        .put("CooperatorOrderSerial", nonNull(o.cooperatorOrderSerial).isEmpty() ? o.cashOrderSerial : o.cooperatorOrderSerial)
                        .put("OrderMoney", String.format(java.util.Locale.US, "%.2f", o.amountCent / 100.0))
                        .put("OrderStatus", String.valueOf(o.status))
                        .put("StatusMsg", o.status == 1 ? "Paid" : o.status == 2 ? "Failed" : "Not paid");
            }
        }
        return Reply.code(ERR_NO_ORDER, "Order not found");
    }

    private Reply subOrder(Map<String, Object> req, Account account) {
        Reply limit = payRefusal(account, num(req, "price"));
        if (limit != null) {
            return limit;
        }
        Sub sub = new Sub();
        sub.accountId = account.accountId;
        sub.subProductId = str(req, "subProductId");
        sub.cpOrderId = str(req, "cpOrderId");
        sub.period = str(req, "period");
        sub.extendJson = str(req, "extendJson");
        subs.add(sub);
        return Reply.ok();
    }

    /** act 314: the purchase token starts the newest pending subscription of the account. */
    private Reply subStatus(Map<String, Object> req, Account account) {
        String token = str(req, "OriginSubOrderId");
        Sub pending = null;
        for (Sub s : subs) {
            if (token != null && token.equals(s.purchaseToken)) {
                return Reply.code(SUB_ACTIVE, "Subscription active");
            }
            if (s.accountId.equals(account.accountId) && s.purchaseToken == null) {
                pending = s;
            }
        }
        if (pending == null || token == null || token.isEmpty()) {
            return Reply.code(SUB_UNKNOWN, "Subscription not found");
        }
        pending.purchaseToken = token;
        pending.start = System.currentTimeMillis();
        pending.end = periodEnd(pending.start, pending.period);
        return Reply.code(SUB_ACTIVE, "Subscription active");
    }

    private Reply subList(Map<String, Object> req, Account account) {
        String wanted = str(req, "SubProductType");
        List<Object> list = new ArrayList<Object>();
        for (Sub s : subs) {
            if (!s.accountId.equals(account.accountId) || s.purchaseToken == null) {
                continue;
            }
            if (wanted != null && !wanted.isEmpty() && !"4".equals(wanted)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("subProductId", s.subProductId);
            item.put("subStartTimeMs", s.start);
            item.put("subEndTimeMs", s.end);
            item.put("cpOrderId", s.cpOrderId);
            item.put("subPlatform", "google");
            item.put("subProductType", 4);
            item.put("extendJson", s.extendJson == null ? "" : s.extendJson);
            list.add(item);
        }
        return Reply.ok().put("subList", list);
    }

    private Reply setAge(Map<String, Object> req, Account account) {
        String age = str(req, "age");
        if (age == null || age.isEmpty()) {
            return Reply.code(ERR_BAD_REQUEST, "age missing");
        }
        account.age = age;
        return Reply.ok();
    }

    /**
     * Why the account may not pay the amount, or null: a guest where guests must bind first, or the
     * monthly caps (in cents) by the age group the user chose: under 16, under 20, adult.
     */
    private Reply payRefusal(Account account, long amountCent) {
        if (account.guest && "0".equals(config.allowGuestPay)) {
            return Reply.code(ERR_GUEST_PAY, "Please bind your account before paying");
        }
        if (!config.payAgeLimit) {
            return null;
        }
        if (account.age == null) {
            return Reply.code(AGE_LIMIT_CHOOSE, "Please choose your age");
        }
        long cap;
        int age = Integer.parseInt(account.age);
        if (age < 16) {
            cap = 500000;
        } else if (age < 20) {
            cap = 1000000;
        } else {
            return null;
        }
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.set(Calendar.HOUR_OF_DAY, 0);
        month.set(Calendar.MINUTE, 0);
        month.set(Calendar.SECOND, 0);
        long spent = 0;
        for (Order o : orders.values()) {
            if (o.accountId.equals(account.accountId) && o.status == 1 && o.createdAt >= month.getTimeInMillis()) {
                spent += o.amountCent;
            }
        }
        return spent + amountCent > cap ? Reply.code(AGE_LIMIT_EXCEEDED, "Monthly limit for your age reached") : null;
    }

    private static long periodEnd(long start, String period) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start);
        int n = 1;
        char unit = 'M';
        if (period != null && period.length() >= 3 && period.charAt(0) == 'P') {
            try {
                n = Integer.parseInt(period.substring(1, period.length() - 1));
                unit = period.charAt(period.length() - 1);
            } catch (NumberFormatException ignored) {
            }
        }
        switch (unit) {
            case 'D': c.add(Calendar.DAY_OF_MONTH, n); break;
            case 'W': c.add(Calendar.WEEK_OF_YEAR, n); break;
            case 'Y': c.add(Calendar.YEAR, n); break;
            default: c.add(Calendar.MONTH, n);
        }
        return c.getTimeInMillis();
    }

    // ------------------------------------------------------------------ accounts

    private Account newAccount(boolean guest, String loginType, String device) {
        Account account = new Account();
        int n = nextAccount++;
        account.accountId = String.valueOf(100000 + n);
        account.uid = String.valueOf(900000 + n);
        account.guest = guest;
        account.loginType = loginType;
        account.userName = guest ? String.format("Guest-%08d", n) : "user" + account.accountId;
        account.displayName = account.userName;
        accounts.put(account.accountId, account);
        return account;
    }

    /** Indexes the credential under the account; a bound credential makes a guest a full account. */
    private void attach(Account account, String loginType, String key, Map<String, Object> data) {
        if ("tel".equals(loginType)) {
            account.phone = key;
            phones.put(key, account.accountId);
            String mobile = nonNull(str(data, "mobileNo"));
            account.displayName = mobile.length() > 7
                    ? mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4) : mobile;
        } else {
            account.thirdParty.put(loginType, str(data, "TPUserId"));
            thirdParties.put(key, account.accountId);
            if (account.guest || account.displayName.startsWith("user")) {
                account.displayName = loginType + " user";
            }
        }
        account.guest = false;
    }

    /** The login answer every login act shares; a new token and auto-login sign each time. */
    private Reply loginFields(Account account, boolean created) {
        String token = HexCodec.bytesToHex(randomBytes(16));
        tokens.put(token, account.accountId);
        account.autoLoginSign = HexCodec.bytesToHex(randomBytes(16));
        account.loginAt = System.currentTimeMillis();
        account.registered |= created;
        return Reply.ok()
                .put("Uid", account.uid)
                .put("AccountID", account.accountId)
                .put("UserName", account.userName)
                .put("DisplayName", account.displayName)
                .put("loginType", account.loginType)
                .put("HasPhoneNum", account.phone == null ? "0" : "1")
                .put("AccessToken", token)
                .put("AutoLoginSign", account.autoLoginSign)
                .put("IsGuest", account.guest ? "1" : "0")
                .put("HasEmail_91", "0")
                .put("rigister", created);
    }

    private Account accountOf(String token) {
        if (token == null) {
            return null;
        }
        String id = tokens.get(token);
        return id == null ? null : accounts.get(id);
    }

    private static String credentialKey(String loginType, Map<String, Object> data) {
        if (loginType == null || loginType.isEmpty()) {
            return null;
        }
        if ("tel".equals(loginType)) {
            String mobile = str(data, "mobileNo");
            return mobile == null || mobile.isEmpty() ? null : phoneKey(str(data, "cc"), mobile);
        }
        String id = str(data, "TPUserId");
        return id == null || id.isEmpty() || "null".equals(id) ? null : loginType + ":" + id;
    }

    /** A code is good once: it must match the last one sent to that phone. */
    private boolean takeSmsCode(Map<String, Object> data) {
        String key = phoneKey(str(data, "cc"), str(data, "mobileNo"));
        String code = str(data, "code");
        if (code == null || !code.equals(smsCodes.get(key))) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    private static String phoneKey(String cc, String mobileNo) {
        return nonNull(cc).replace("+", "") + "-" + nonNull(mobileNo);
    }

    // ------------------------------------------------------------------ framing

    /**
     * base64 of the 32-byte head ([0] payload type, [3..6] head code, [7] md5 offset, [8..11]
     * md5 chars) and the payload, encoded by type with the session key.
     */
    private byte[] frame(int type, int headCode, Map<String, Object> json, byte[] key) throws Exception {
        byte[] payload = json == null ? new byte[0] : StubJson.write(json).getBytes(StandardCharsets.UTF_8);
        if (payload.length > 0) {
            if (type == ProtocolRequest.ENCRYPT_AES) {
                payload = AesCipher.encryptAes(key, payload);
            } else if (type == ProtocolRequest.ENCRYPT_GZIP) {
                payload = gzip(payload);
            }
        }
        byte[] head = new byte[RESPONSE_HEAD];
        head[0] = (byte) (payload.length > 0 ? type : ProtocolRequest.ENCRYPT_RAW);
        System.arraycopy(intLe(headCode), 0, head, 3, 4);
        if (payload.length > 0) {
            int offset = random.nextInt(RESPONSE_HEAD - 3);
            head[7] = (byte) offset;
            System.arraycopy(Md5Utils.md5Hex(payload).substring(offset, offset + 4)
                    .getBytes(StandardCharsets.US_ASCII), 0, head, 8, 4);
        }
        byte[] all = new byte[head.length + payload.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(payload, 0, all, head.length, payload.length);
        return Base64.getEncoder().encode(all);
    }

    private static byte[] intLe(int v) {
        byte[] b = ByteConverter.toBytes8(v);
        return Arrays.copyOf(b, 4);
    }

    private static long readLong(byte[] b, int off) {
        long v = 0;
        for (int i = 7; i >= 0; i--) {
            v = (v << 8) | (b[off + i] & 0xff);
        }
        return v;
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        gos.write(data);
        gos.close();
        return bos.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        return readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static Map<String, Object> single(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    private static String str(Map<String, Object> map, String key) {
        Object v = map.get(key);
        return v == null ? null : v.toString();
    }

    private static long num(Map<String, Object> map, String key) {
        try {
            return Long.parseLong(str(map, key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String hideToken(Map<String, Object> req) {
        String text = StubJson.write(req);
        String token = str(req, "AccessToken");
        return token == null || token.isEmpty() ? text : text.replace(token, "***");
    }

    private static void log(String message) {
        System.out.println("[StubServer] " + message);
    }
}
