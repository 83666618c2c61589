/*
 * Base for SDK activities that close themselves when a login broadcast arrives. In onCreate every
 * subclass except LoginActivity builds a LoginReceiver and a callback, then subscribes with
 * watch(true). Code 0 finishes the activity, and code -1003 shows a toast first. Finishing goes
 * through the ViewControllerManager when there is one. The subscription is released in onPause
 * when finishing, or in onDestroy.
 */
package com.baidu.game.publish.base.widget;

import android.os.Bundle;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ToastUtil;

public abstract class BaseActivity extends ActivityCore {

	protected LoginReceiver watcher;
	protected ResultCallback<Void> callback;

	/**
	 * 注销并清除
	 */
	private void destroyWatcher() {
		// Removes the callback before releasing; a second call does nothing because watcher is
		// already null.
		watch(false);
		if (watcher != null) {
			watcher.release();
			watcher = null;
		}
	}

	/**
	 * 登陆广播监听器
	 */
	private void initLoginWatcher() {
		// Compared by simple name only; for LoginActivity the watcher and callback stay null, so
		// watch has no effect.
		if (this.getClass().getSimpleName()
				.equals(LoginActivity.class.getSimpleName())) {
			return;
		}
		watcher = new LoginReceiver(this);
		callback = new ResultCallback<Void>() {
			@Override
			public void onCallback(int resultCode, String resultDesc,
					Void dataObject) {
				// Any other result code is ignored.
				switch (resultCode) {
				case -1003:
					onDispatchLogout();
					break;
				case 0:
					onDispatchLoginSuccess();
					break;
				}
			}
		};
	}

	/**
	 * 接收到登出广播处理事件
	 */
	private void onDispatchLogout() {
		Logger.logInfoTagged("GameService", "LoginWatchActivity onDispatchLogout");
		ToastUtil.show(this, ResourceUtils.getStringId(this, "bdp_passport_invalid_passport"));
		ViewControllerManager viewControllerManager = getViewControllerManager();
		if (viewControllerManager != null) {
			// A subclass's ViewControllerManager is preferred over a plain finish.
			viewControllerManager.finish();
		} else {
			finish();
		}
	}

	/**
	 * 接收到登录广播处理事件
	 */
	private void onDispatchLoginSuccess() {
		ViewControllerManager viewControllerManager = getViewControllerManager();
		if (viewControllerManager != null) {
			viewControllerManager.finish();
		} else {
			finish();
		}
	}

	/**
	 * 注册（或取消注册）登陆广播监听
	 */
	private void watch(boolean watch) {
		if (watcher != null && callback != null) {
			if (watch) {
				watcher.addCallback(callback);
			} else {
				watcher.removeCallback(callback);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLoginWatcher();
		watch(true);
	}
	@Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
        	// Released early while finishing, so broadcasts stop before onDestroy.
        	destroyWatcher();
        }
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyWatcher();
	}
	
	/**
	 * 获取activity的viewController管理者
	 */
	protected abstract ViewControllerManager getViewControllerManager();
}
