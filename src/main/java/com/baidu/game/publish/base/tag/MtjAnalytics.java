/*
 * Application-wide analytics singleton gated by two checks, AccountTasks.isAccountTypeTwoOrFour()
 * and BDGameSdk.isZiAn(). init returns early when either check is true. Otherwise it stores the
 * channel in a static field and resolves the app label. The track and report methods run the same
 * two checks first.
 */
package com.baidu.game.publish.base.tag;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.baidu.game.publish.base.BDGameSdk;
import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.utils.Logger;

public class MtjAnalytics {

	private Context appContext = null;
	public static String channel = "";
	private static volatile MtjAnalytics instance;

	private MtjAnalytics (Context context) {
		// Keeps the application context rather than the caller's, so the singleton does not hold
		// an Activity alive.
		this.appContext = context.getApplicationContext();
	}

	/**
	 * Double-checked locking on a volatile field; the context from the first call wins, and
	 * contexts passed later are ignored.
	 */
	public static MtjAnalytics getInstance(Context context) {
		if (instance == null) {
			synchronized (MtjAnalytics.class) {
				if (instance == null) {
					instance = new MtjAnalytics(context);
				}
			}
		}
		return instance;
	}

	/**
	 * labelRes is 0 when the manifest label is a literal string rather than a resource.
	 * getString(0) then throws, and the method returns the empty string.
	 */
	public static synchronized String getAppName(Context context)
	{
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static synchronized String getAppLabel(Context context)
	{
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo =
					packageManager.getPackageInfo(context.getPackageName(), 0);
			ApplicationInfo applicationInfo = packageInfo.applicationInfo;

			return applicationInfo.loadLabel(packageManager).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when the package lookup or loadLabel throws.
		return getAppName(context);
	}

	public void init(String channel, String appkey, String sdkVersion) {
		if (AccountTasks.isAccountTypeTwoOrFour()) {
			Logger.log("global", "MTJ will not init");
			return;
		} else if (BDGameSdk.isZiAn()) {
			Logger.log("zian", "MTJ will not init");
			return;
		} else {
			MtjAnalytics.channel = channel;
			getAppLabel(this.appContext);
			Logger.log("Mtj", "appkey = " + appkey + "; channel = " + channel);
		}
	}

	public void trackEvent(String eventId) {
		if (AccountTasks.isAccountTypeTwoOrFour()) {
			return;
		} else if (BDGameSdk.isZiAn()) {
			return;
		}
	}
	public void reportError(Throwable exception) {
		if (AccountTasks.isAccountTypeTwoOrFour()) {
			return;
		} else if (BDGameSdk.isZiAn()) {
			return;
		}
	}

	public void trackPage(String pageName) {
		if (AccountTasks.isAccountTypeTwoOrFour()) {
			return;
		} else if (BDGameSdk.isZiAn()) {
			return;
		}
	}
}
