/*
 * Decodes bytes and strings into org.json values and reads optional fields. decodeJsonValue goes
 * through bytesToString and then JSONTokener. The opt helpers map both a missing key and JSON null
 * to Java null, so callers test for a single case.
 */
package com.baidu.game.publish.base.utils;

import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {

    /**
     * 将字节数组解析为JSON值，不是JSON时返回去掉首尾空白的字符串
     */
    public static Object decodeJsonValue(byte[] bytes, String charset) throws JSONException {
        // Null bytes return null before any decoding happens.
        if (bytes == null) {
            return null;
        }

        // An unsupported charset makes bytesToString return null, and then the whole method
        // returns null.
        String buffer = JsonUtils.bytesToString(bytes, charset);
        Object obj = buffer;
        if (buffer != null) {
            buffer = buffer.trim();
            obj = buffer;
            // Only text starting with { or [ is parsed, and a JSONException from it reaches the
            // caller. Other text comes back trimmed, so "  ok " becomes "ok".
            if (buffer.startsWith("{") || buffer.startsWith("[")) {
                obj = new JSONTokener(buffer).nextValue();
            }
        }

        return null == obj ? buffer : obj;
    }

    /**
     * 将字符串转换为JSONObject对象
     */
    public static JSONObject parseJsonObject(String s) {
        if (s == null) {
            return null;
        }

        s = s.trim();
        JSONObject obj = null;
        // Strings that don't start with { or [ return null without parsing, and so do a failed
        // parse and an array.
        if (s.startsWith("{") || s.startsWith("[")) {
            try {
                obj = (JSONObject) new JSONTokener(s).nextValue();
            } catch (JSONException e) {
                obj = null;
            } catch (ClassCastException e) {
                obj = null;
            }
        }

        return obj;
    }

    /**
     * enc must name a charset the platform supports. Otherwise the result is null instead of an
     * exception.
     */
    public static String bytesToString(byte[] buff, String enc) {
        if (buff == null) {
            return null;
        } else {
            try {
                return new String(buff, enc);
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }
    }

    /**
     * Non-string values are returned through toString, so the number 5 comes back as "5".
     */
    public static String optString(JSONObject jsonObject, final String name) {
        Object temp = jsonObject.opt(name);
        if (temp == null) {
            return null;
        }
        if (JSONObject.NULL.equals(temp)) {
            return null;
        }
        return temp.toString();
    }

    /**
     * Only a real Boolean value is returned. The string "true" gives null.
     */
    public static Boolean optBoolean(JSONObject jsonObject, String name) {
        Object obj = jsonObject.opt(name);
        if (obj == null) {
            return null;
        }
        if (JSONObject.NULL.equals(obj)) {
            return null;
        }
        return obj instanceof Boolean ? (Boolean) obj : null;
    }

    /**
     * 因json 格式为万能格式, 无法保证类型, 所以统一用Number 类型来接收
     * @return Number类型，Long 或 Double
     */
    public static Number optNumber(JSONObject jsonObject, String name){
        Object obj = jsonObject.opt(name);
        if(obj == null){
            return null;
        }
        if(JSONObject.NULL.equals(obj)){
            return null;
        }

        try{
            // Parsing uses the default locale's NumberFormat. An integral value that fits comes
            // back as a Long, anything else as a Double: "12" gives 12L, and "1.5" gives 1.5 where
            // the decimal mark is a dot. Only the leading number is read, so "12abc" gives 12.
            // Text that doesn't start with a number returns null.
            return NumberFormat.getInstance().parse(obj.toString());
        } catch (ParseException e){
            e.printStackTrace();
            return null;
        }
    }
}
