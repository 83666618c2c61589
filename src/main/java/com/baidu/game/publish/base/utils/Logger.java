/*
 * Routes SDK log calls to android.util.Log under one fixed tag, adding "[tag] " for the tagged
 * variants. For example, logErrorTagged("net", "timeout") writes "[net] timeout". The wtf and
 * verbose variants have empty bodies, so only info, debug and error calls produce output.
 */
package com.baidu.game.publish.base.utils;

import android.util.Log;

public class Logger {

    public static void logWtfTagged(String tag, String log) {
    }

    public static void logWtf(String log) {
    }

    public static void logInfoTagged(String tag, String log) {
        Log.i("BaiduPublishSDK", "[" + tag + "] " + log);
    }

    public static void logInfo(String log) {
        Log.i("BaiduPublishSDK", log);
    }

    public static void logDebugTagged(String tag, String log) {
        Log.d("BaiduPublishSDK", "[" + tag + "] " + log);
    }

    public static void logDebug(String log) {
        Log.d("BaiduPublishSDK", log);
    }

    public static void logVerboseTagged(String tag, String log) {
    }

    public static void logVerbose(String log) {
    }

    public static void logErrorWithThrowable(String tag, String log, Throwable throwable) {
        Log.e("BaiduPublishSDK", "[" + tag + "] " + log, throwable);
    }

    public static void logErrorTagged(String tag, String log) {
        Log.e("BaiduPublishSDK", "[" + tag + "] " + log);
    }

    public static void logError(String log) {
        Log.e("BaiduPublishSDK", log);
    }

    /**
     * 没有tag的 日志，特殊情况
     *
     * @param logMsg 日志内容
     */
    public static void logInfoQuiet(String logMsg) {
        // Produces the same output as logInfo.
        Log.i("BaiduPublishSDK", logMsg);
    }

    public static void e(String log) {
        logError(log);
    }

    public static void e(String tag, String log) {
        logErrorTagged(tag, log);
    }

    public static void error(String log) {
        logError(log);
    }

    public static void error(String tag, String log) {
        logErrorTagged(tag, log);
    }

    public static void error(String tag, String log, Throwable throwable) {
        logErrorWithThrowable(tag, log, throwable);
    }

    public static void warn(String log) {
        Log.w("BaiduPublishSDK", log);
    }

    public static void info(String log) {
        logInfo(log);
    }

    public static void info(String tag, String log) {
        logInfoTagged(tag, log);
    }

    public static void log(String log) {
        logInfo(log);
    }

    public static void log(String tag, String log) {
        logInfoTagged(tag, log);
    }

    public static void logWithTag(String tag, String log) {
        logInfoTagged(tag, log);
    }

    public static void trace(String log) {
        logVerbose(log);
    }

    public static void d(String tag, String log) {
        logDebugTagged(tag, log);
    }

    public static void debug(String log) {
        logDebug(log);
    }

    public static void debug(String tag, String log) {
        logDebugTagged(tag, log);
    }

    public static void debugWithTag(String tag, String log) {
        logDebugTagged(tag, log);
    }
}
