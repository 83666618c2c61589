/*
 * Checks phone number and numeric password formats with simple length, prefix and digit rules, and
 * masks the middle digits of a number for display.
 */
package com.baidu.game.publish.base.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberUtils {

    /**
     * 验证手机号格式
     * @param phoneNumber 手机号
     * @return 是否合法
     */
    public static boolean isValidPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        // Requires exactly 11 characters before the prefix and digit checks run.
        if (phoneNumber.length() != 11) {
            return false;
        }
        if (!phoneNumber.startsWith("13")
                && !phoneNumber.startsWith("14")
                && !phoneNumber.startsWith("15")
                && !phoneNumber.startsWith("18")
                && !phoneNumber.startsWith("17")) {
            return false;
        }

        // "[0-9]*" must match the whole string, so any non-digit rejects it. "13812345678" passes,
        // and "16812345678" already fails the prefix check above.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(phoneNumber);
        if (!m.matches()) {
            return false;
        }
        return true;
    }

    /**
     * Replaces characters 3 to 6 with '*': "13812345678" becomes "138****5678", and a shorter
     * "12345" becomes "123**". Null or empty input returns "".
     */
    public static String maskPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int index = 0; index < phoneNumber.length(); index++) {
            char c = phoneNumber.charAt(index);
            if (index >= 3 && index < 7) {
                stringBuilder.append('*');
            } else {
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 验证密码格式：至少6位数字
     */
    public static boolean isValidPassword(String password) {
        if (password == null) {
            return false;
        }
        // Any length of 6 or more is accepted if every character is a digit: "123456" passes, and
        // "12345a" fails.
        if (password.length() < 6) {
            return false;
        }

        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(password);
        if (!m.matches()) {
            return false;
        }
        return true;
    }

}
