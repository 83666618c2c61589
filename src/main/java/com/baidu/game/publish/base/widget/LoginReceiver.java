/*
 * Passes the "com.baidu.platformsdk.intent.login" broadcast to a list of callbacks. It registers
 * itself on the application context at the first addCallback. release unregisters it and drops the
 * list, so a later addCallback registers it again.
 */
package com.baidu.game.publish.base.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity登陆广播接收消息处理
 */
public class LoginReceiver extends BroadcastReceiver {
	private List<ResultCallback<Void>> callbacks = null;
	private Context context;


	public LoginReceiver(Context ctx) {
		// Registration uses the application context, so it is not tied to the creating activity.
		this.context = ctx.getApplicationContext();
	}

	public void addCallback(ResultCallback<Void> callback) {
		if (callbacks == null) {
			callbacks = new ArrayList<ResultCallback<Void>>(1);

			// 只会注册一次自己对所有登录登出的监听
			IntentFilter filter = new IntentFilter("com.baidu.platformsdk.intent.login");
			// Not exported where the platform has the flag (API 33+), so other apps cannot send it results.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(this, filter);
			}
		}
		callbacks.add(callback);
	}

	public void removeCallback(ResultCallback<Void> callback) {
		if (callbacks != null) {
			// Removing the last callback keeps the receiver registered; only release unregisters
			// it.
			callbacks.remove(callback);
		}
	}

	/**
	 * 注销所有
	 */
	public void release() {
		// Does nothing when nothing is registered, so unregisterReceiver is never called for an
		// unregistered receiver, which Android rejects.
		if (callbacks != null) {
			callbacks.clear();
			callbacks = null;
			context.unregisterReceiver(this);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logInfoTagged("GameService", "onReceive " + "brocastLogout");
		if ("com.baidu.platformsdk.intent.login".equals(intent.getAction())) {
			if (callbacks == null || callbacks.size() <= 0) {
				return;
			}
			// A missing result_code gives -1001, which BaseActivity's callback ignores.
			int resultCode = intent.getIntExtra("result_code", -1001);
			String resultDesc = intent.getStringExtra("result_desc");
			// A copy, so a callback that removes itself or releases the receiver does not disturb the loop.
			List<ResultCallback<Void>> receivers = new ArrayList<ResultCallback<Void>>(callbacks);
			for (int i = 0; i < receivers.size(); i++) {
				ResultCallback<Void> callback = receivers.get(i);
				// Each callback runs in its own try, so one failure does not stop the rest.
				try {
					callback.onCallback(resultCode, resultDesc, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
