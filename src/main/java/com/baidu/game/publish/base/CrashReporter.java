/*
 * Process-wide handler for uncaught exceptions: install records the previous default handler and
 * registers this eagerly created singleton in its place. On a crash it restores the previous
 * handler and relaxes StrictMode for the crashing thread. For online-domain, non-debuggable builds
 * whose channel is not the SDK default, it uploads one performance tag holding the Build fields
 * and stack trace and reports the error to MtjAnalytics, unless isRecentlyReported finds a recent
 * report. It then hands the exception to the previous handler or, with none, kills the process.
 */
package com.baidu.game.publish.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.StrictMode;

import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.TagUploadRequest;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.PrefStore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    private static CrashReporter instance;
    private Context appContext;
    private Thread.UncaughtExceptionHandler defaultHandler;

    static {
        instance = new CrashReporter();
    }

    private CrashReporter() {}

    public static CrashReporter getInstance() {
        return instance;
    }

    /**
     * Any failure reading the application flags counts as not debuggable, which lets reporting go
     * ahead.
     */
    private static boolean isDebuggable(Context context) {
        try {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * With no stored time it returns false and writes nothing. Only a stored time at least 8000 ms
     * old is replaced with now. Example: stored 100000, now 105000 gives 5000 < 8000, so the crash
     * counts as already reported and the stamp stays.
     */
    private boolean isRecentlyReported(Throwable exception) {
        boolean recentlyReported = false;
        Long lastTime = PrefStore.getInstance(appContext).getLong("lastCrashReport");
        if (lastTime == null) recentlyReported = false;
        else if (System.currentTimeMillis() - lastTime < 8000l) {
            recentlyReported = true;
        } else {
            PrefStore.getInstance(appContext).putLong("lastCrashReport", System.currentTimeMillis());
            recentlyReported = false;
        }
        return recentlyReported;
    }

    /**
     * 该函数用于构造json数据
     */
    private JSONObject buildCrashReport(Throwable ex) {
        JSONObject result = new JSONObject();
        StringBuffer sb = new StringBuffer();
        // Each declared field of Build is read statically with get(null). A field that cannot be
        // read, or whose value is null so that toString throws, is only logged and left out of the
        // list.
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                sb.append(field.getName()).append("=").append(field.get(null).toString())
                        .append("\n");
                Logger.info(field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Logger.info("an error occured when collect crash info");
            }
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        // printStackTrace already prints the Caused by chain; this loop appends each cause's trace
        // once more after it.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String stackTrace = writer.toString();

        // A trace longer than 10000 characters is cut to its first 9999; one of exactly 10000 is
        // kept whole.
        if (stackTrace != null && stackTrace.length() > 10000) {
            stackTrace = stackTrace.substring(0, 9999);
        }

        try {
            result.put("Device", sb.toString());
            result.put("Log", stackTrace);
        } catch (JSONException e) {
            Logger.info("an error occured when put crash info into json.");
        }
        return result;

    }

    public void install(Context context) {
        appContext = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // If this reporter is already the default (a second install), no previous handler is kept,
        // so the crash path ends by killing the process rather than forwarding to itself.
        if (defaultHandler != this)
            Thread.setDefaultUncaughtExceptionHandler(this);
        else
            defaultHandler = null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        //在处理完当前信息后还原处理，避免处理过程中出现异常、容易死循环
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll lets the preference write and upload below run even on a thread whose
            // policy forbids disk or network access.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        if (Constant.sDomain == BDPlatformSetting.ServerDomain.DOMAIN_ONLINE
            && !isDebuggable(PublishManager.getInstance().getContext())
                && !BDGameSdk.getInstance().getChannelId(PublishManager.getInstance().getContext()).equals(Constant.SDK_DEFAULT_CHANNEL)) {
            if (!isRecentlyReported(ex)) {
                // 将日志上传到云端
                List<PerformanceTag> tagList = new ArrayList<PerformanceTag>();
                PerformanceTag tag = PerformanceTag.create(54)
                        .setExtendJson(buildCrashReport(ex));
                tagList.add(tag);
                RequestExecutor.create().sendRequest(TagUploadRequest.create(appContext, 0, tagList), null);

                MtjAnalytics.getInstance(appContext).reportError(ex);
            }
        }

        // Forwarding lets the platform's own crash handling run after reporting. Without a
        // previous handler, the process is killed and exit(1) follows.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }
}
