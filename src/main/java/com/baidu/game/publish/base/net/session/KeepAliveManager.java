/*
 * Keeps a heartbeat going with one-shot AlarmManager alarms that start BDPlatformService with a
 * tick action. Scheduling and cancelling build the same intent with request code 0, so they refer
 * to the same PendingIntent. Each alarm fires only once, so the tick handler must call check to
 * arm the next one; stopHeartbeat cancels the pending one.
 */
package com.baidu.game.publish.base.net.session;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.baidu.game.publish.base.BDPlatformService;
import com.baidu.game.publish.base.utils.Logger;

/**
 * 用alarmmanager设置定时服务来request心跳协议.
 */
public class KeepAliveManager {
	/**
	 * 默认的心跳超时间隔, 毫秒.
	 */
	public static long heartbeatIntervalMs = 30 * 60 * 1000;

	/**
	 * 停止心跳.
	 */
	public static void stopHeartbeat(Context context) {
		cancelHeartbeat(context);
	}
	
	/**
	 * 启动心跳.
	 */
	public static void startHeartbeat(Context context) {
		scheduleHeartbeat(context);
	}
	
	/**
	 * 取消心跳请求.
	 */
	private static void cancelHeartbeat(Context context) {
		Intent intent = createTickIntent(context);
		PendingIntent sender = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Cancels both the PendingIntent itself and any alarm that is set with it.
		sender.cancel();
		AlarmManager service = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		service.cancel(sender);
	}
	
	/**
	 * 构造心跳reqeust intent.
	 */
	private static Intent createTickIntent(Context context) {
		String intentAction = "com.baidu.platformsdk.BDPlatformService.tick";
		Intent intent = new Intent();
		intent.setAction(intentAction);
		intent.setClass(context, BDPlatformService.class);
		return intent;
	}
	
	/**
	 * 每次tick时检查：重新设置下一次心跳，心跳在stopHeartbeat之前一直持续.
	 */
	public static void check(Context context) {
		scheduleHeartbeat(context);
	}

	/**
	 * 设置定时心跳请求.
	 */
	public static void scheduleHeartbeat(Context context) {
		Logger.log("BDGameSDKLog", "启动心跳");
		// Setting an alarm again with the same PendingIntent replaces the earlier one, so repeated
		// starts don't stack. heartbeatIntervalMs is read at this point, so a changed value
		// applies from the next scheduling.
		PendingIntent sender = PendingIntent.getService(context, 0, createTickIntent(context),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts time spent asleep but does not wake the device; a due alarm is
		// delivered when the device next wakes. With the default interval this is 1,800,000 ms
		// ahead.
		service.set(
				AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + heartbeatIntervalMs,
				sender);
	}
}
