/*
 * Persists recent sign-ins as an encrypted JSON array in the app-private file bdp_bd and answers
 * queries against it. Each operation reloads the whole file into a fresh list and works on that
 * list. Writes then rewrite the whole file, so no entries are cached between calls. savePassport
 * inserts or replaces an entry, evicting the oldest once five are stored. refreshSignMillis
 * retires an entry by emptying its sign. loadLatestPassport, which runs only while auto-login is
 * enabled, returns the newest entry if it is still signed, and findPassport matches by token. The
 * entry points are synchronized, so one load-modify-save cycle is not interleaved with another on
 * the same instance.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.net.session.crypto.AesStringCipher;
import com.baidu.game.publish.base.utils.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PassportStore {

    /**
     * Entries with a signed token come first, then the newest sign time, because the ascending
     * comparison of the two times is negated. Example: lhs 100 and rhs 200 give result -1, which
     * is returned as 1, so the 200 entry sorts ahead.
     */
    private static void sortByValidity(List<Passport> passportList) {
        Collections.sort(passportList, new Comparator<Passport>() {
            @Override
            public int compare(Passport lhs, Passport rhs) {
                if (lhs.hasToken() && !rhs.hasToken()) {
                    return -1;
                }
                if (!lhs.hasToken() && rhs.hasToken()) {
                    return 1;
                }
                long lhsMillis = lhs.getSignMillis();
                long rhsMillis = rhs.getSignMillis();
                int result = lhsMillis < rhsMillis ? -1 : (lhsMillis == rhsMillis ? 0 : 1);
                return result > 0 ? -1 : (result < 0 ? 1 : 0);
            }
        });
    }

    /**
     * Orders newest first purely by sign time, ignoring whether the token is signed.
     */
    private static void sortBySignMillis(List<Passport> passportList) {
        Collections.sort(passportList, new Comparator<Passport>() {
            @Override
            public int compare(Passport lhs, Passport rhs) {
                long lhsMillis = lhs.getSignMillis();
                long rhsMillis = rhs.getSignMillis();
                int result = lhsMillis < rhsMillis ? -1 : (lhsMillis == rhsMillis ? 0 : 1);
                return result > 0 ? -1 : (result < 0 ? 1 : 0);
            }
        });
    }

    /**
     * With stored entries, the newest is chosen. If a history entry shares its token, the newer of
     * the pair wins, ties going to the stored entry, and it borrows any login name or session key
     * it lacks from the other. The winner is returned only if its token is still signed: entries
     * at 300 with an empty sign and at 200 with a sign yield null, not the older one. With no
     * stored entries, the first signed history entry after sorting, which is the newest signed
     * one, is returned, or null.
     */
    private Passport pickBestPassport(List<Passport> passportList, List<Passport> historyList) {
        Passport bestPassport = null;
        if (passportList.size() <= 0) {
            sortByValidity(historyList);
            for (int i = 0; i < historyList.size(); i++) {
                Passport passport = historyList.get(i);
                if (passport.hasToken()) {
                    bestPassport = passport;
                    break;
                }
            }
        } else {
            sortBySignMillis(passportList);
            bestPassport = passportList.get(0);
            long signMillis = bestPassport.getSignMillis();
            Passport target = null;
            for (int i = 0; i < historyList.size(); i++) {
                Passport passport = historyList.get(i);
                if (bestPassport.matchesToken(passport)) {
                    target = passport;
                    if (signMillis >= target.getSignMillis()) {
                        if (TextUtils.isEmpty(bestPassport.getLoginName())) {
                            if (!TextUtils.isEmpty(target.getLoginName())) {
                                bestPassport.setLoginName(target.getLoginName());
                            }
                        }
                        if (TextUtils.isEmpty(bestPassport.getSessionKey())) {
                            if (!TextUtils.isEmpty(target.getSessionKey())) {
                                bestPassport.setSession(target.getSessionKey(), target.getSessionKeyTime());
                            }
                        }
                        target = bestPassport;
                    } else {
                        if (!TextUtils.isEmpty(bestPassport.getLoginName())) {
                            if (TextUtils.isEmpty(target.getLoginName())) {
                                target.setLoginName(bestPassport.getLoginName());
                            }
                        }
                        if (!TextUtils.isEmpty(bestPassport.getSessionKey())) {
                            if (TextUtils.isEmpty(target.getSessionKey())) {
                                target.setSession(bestPassport.getSessionKey(), bestPassport.getSessionKeyTime());
                            }
                        }
                        bestPassport = target;
                    }
                    break;
                }
            }
            // With no history match, the newest stored entry stands on its own.
            if (target == null) {
                target = bestPassport;
            }
            if (target.hasToken()) {
                bestPassport = target;
            } else {
                bestPassport = null;
            }
        }

        return bestPassport;
    }

    /**
     * Copies the stored login name into the user only when the user has none, so a name already on
     * the user is never overwritten.
     */
    private static boolean fillLoginName(Passport passport, LoginUser loginUser) {
        String passportLoginName = passport.getLoginName();
        if (TextUtils.isEmpty(loginUser.getLocalAccountName())
                && !TextUtils.isEmpty(passportLoginName)) {
            loginUser.setLocalAccountName(passportLoginName);
            return true;
        }

        return false;
    }

    /**
     * Any non-empty stored session key overwrites the user's bduss value.
     */
    private static boolean fillSessionKey(Passport passport, LoginUser loginUser) {
        String sessionKey = passport.getSessionKey();
        if (!TextUtils.isEmpty(sessionKey)) {
            loginUser.setBaiduBduss(sessionKey);
            return true;
        }
        return false;
    }

    /**
     * On a token match, the old entry is removed and the new one appended, so list order follows
     * insertion recency; findPassport relies on this when it scans from the end.
     */
    private void insertPassport(List<Passport> passportList, Passport passport) {
        int maxSize = 5; // 已存储用户缓存最多5个
        int replaceIdx = -1;
        long minSignMillis = Long.MAX_VALUE;
        int matchIdx = -1;
        for (int i = 0; i < passportList.size(); i++) {
            Passport p = passportList.get(i);
            if (p.matchesToken(passport)) {
                matchIdx = i;
                break;
            }
            long signMillis = p.getSignMillis();
            // Strict less-than keeps the first of several equal times as the eviction candidate.
            if (signMillis < minSignMillis) {
                minSignMillis = signMillis;
                replaceIdx = i;
            }
        }

        if (matchIdx != -1) {
            Passport oldPassport = passportList.remove(matchIdx);
            passportList.add(passport);
            String loginName = passport.getLoginName();
            String oldLoginName = oldPassport.getLoginName();
            // Carries the old login name forward when the new passport has none, so re-saving a
            // user without a local name keeps the remembered one.
            if (TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(oldLoginName)) {
                passport.setLoginName(oldLoginName);
            }
        } else if (replaceIdx != -1) {
            // Eviction happens only for a new token once five or more entries are stored. Example:
            // times 10, 20, 5, 30 and 40 plus a new token remove index 2 (time 5) and append the
            // new entry, leaving five.
            if (passportList.size() >= maxSize) {
                passportList.remove(replaceIdx);
                passportList.add(passport);
            } else {
                passportList.add(passport);
            }
        } else {
            // An empty list leaves replaceIdx at -1 and lands here.
            passportList.add(passport);
        }
    }

    /**
     * Only the first matching entry is updated. Emptying its sign makes hasToken false, so
     * pickBestPassport returns null while that entry is the newest. The return value tells the
     * caller whether the file needs rewriting.
     */
    private boolean updateSignMillis(List<Passport> passportList, AutoLoginToken newToken, long timeStamp) {
        boolean changed = false;
        for (int i = 0; i < passportList.size(); i++) {
            Passport passport = passportList.get(i);
            AutoLoginToken token = passport.getToken();
            if (token.isSameToken(newToken)) {
                passport.setSignMillis(timeStamp);
                token.setSign("");
                changed = true;
                break;
            }
        }
        return changed;
    }

    /**
     * A missing file, unreadable data or malformed JSON is only printed. The list then keeps
     * whatever was added before the failure, possibly nothing.
     */
    private void loadPassports(Context context, List<Passport> passportList, String file) {
        try {
            readPassports(passportList, context.openFileInput(file), true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePassports(Context context, List<Passport> passportList, String file) {
        try {
            // MODE_PRIVATE truncates any existing file before writing, so each save replaces every
            // stored entry.
            writePassports(context, passportList, context.openFileOutput(file, Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream fully in 128-byte chunks, because decryptToString takes the whole byte
     * array. An empty decrypted string adds nothing.
     */
    private void readPassports(List<Passport> passportList, FileInputStream inputStream, boolean type) throws IOException, JSONException {
        ByteArrayOutputStream rawBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[128];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            rawBuffer.write(buffer, 0, length);
        }
        inputStream.close();
        String realValue;
        if (!TextUtils.isEmpty(realValue = AesStringCipher.decryptToString(rawBuffer.toByteArray()))) {
            JSONArray passportArray = new JSONArray(realValue);
            for (int i = 0; i < passportArray.length(); i++) {
                // An element that is not an object throws ClassCastException, which loadPassports
                // catches.
                JSONObject json = (JSONObject) passportArray.get(i);
                Passport passport;
                if ((passport = Passport.fromJson(json)) != null) {
                    passportList.add(passport);
                }
            }
        }
    }

    /**
     * Entries whose toJson returns null are left out. If encryption yields null, nothing is
     * written, and the file that openFileOutput already truncated stays empty.
     */
    private void writePassports(Context context, List<Passport> passportList, FileOutputStream outputStream) throws IOException {
        JSONArray passportArray = new JSONArray();
        for (int i = 0; i < passportList.size(); i++) {
            Passport passport = passportList.get(i);
            JSONObject obj;
            if ((obj = Passport.toJson(passport)) != null) {
                passportArray.put(obj);
            }
        }
        byte[] rawBuffer;
        if ((rawBuffer = AesStringCipher.encryptToBytes(passportArray.toString())) != null) {
            outputStream.write(rawBuffer);
        }
        outputStream.close();
    }

    void configure(Context context, int mode) {
    }

    /**
     * Gated by the same auto-login flag that LoginService sets in saveLoginUser and performLogout.
     */
    boolean isStoreEnabled(Context context) {
        return AppInfo.isAutoLoginEnabled(context);
    }

    /**
     * Scans from the end, so among duplicates the most recently appended match wins. The file is
     * read even when auto-login is off.
     */
    synchronized Passport findPassport(Context context, AutoLoginToken token) {
        List<Passport> itemList = new ArrayList(5);
        token.getType();
        String filename = "bdp_bd";
        if (!TextUtils.isEmpty(filename)) {
            loadPassports(context, itemList, filename);
            for (int i = itemList.size() - 1; i >= 0; i--) {
                Passport passport = itemList.get(i);
                if (passport.getToken().isSameToken(token)) {
                    return passport;
                }
            }
        }
        return null;
    }

    /**
     * historyList stays empty here, so pickBestPassport reduces to the newest stored entry,
     * returned only if its token is still signed.
     */
    synchronized Passport loadLatestPassport(Context context) {
        if (!isStoreEnabled(context)) {
            return null;
        }

        List<Passport> passportList = new ArrayList(15);
        List<Passport> historyList = new ArrayList(15);
        String filename = "bdp_bd";
        loadPassports(context, passportList, filename);
        return pickBestPassport(passportList, historyList);
    }

    /**
     * Third-party logins are never stored and return false. The new passport is inserted and the
     * file rewritten before fields are copied back to the user, because insertPassport may have
     * filled the login name from the replaced entry. Returns true even if the write failed, since
     * save errors are only printed.
     */
    synchronized boolean savePassport(Context context, LoginUser loginUser, long currentTimeMillis) {
        if (loginUser.isThirdParty()) {
            return false;
        }
        loginUser.getAutoLoginToken().getType();
        List<Passport> itemList = new ArrayList<>(5);
        List<Passport> historyList = new ArrayList<>(5);
        Passport passport = Passport.fromLoginUser(loginUser, currentTimeMillis);
        String filename = "bdp_bd";
        if (!TextUtils.isEmpty(filename)) {
            loadPassports(context, itemList, filename);
            insertPassport(itemList, passport);
            savePassports(context, itemList, filename);
            fillLoginName(passport, loginUser);
            fillSessionKey(passport, loginUser);
            return true;
        }
        return false;
    }

    /**
     * The file is rewritten only when some entry matched the token.
     */
    synchronized void refreshSignMillis(Context context, AutoLoginToken token, long timeStamp) {
        List<Passport> itemList = new ArrayList(5);
        List<Passport> historyList = new ArrayList(5);
        token.getType();
        String filename = "bdp_bd";
        if (!TextUtils.isEmpty(filename)) {
            loadPassports(context, itemList, filename);
            if (updateSignMillis(itemList, token, timeStamp)) {
                savePassports(context, itemList, filename);
            }
        }
    }
}
