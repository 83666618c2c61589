package com.baidu.game.publish.base;

import android.app.Activity;
import android.content.Intent;

/**
 * 该类主要用来监听Activity的生命周期
 */
public interface ActivityLifecycleListener {
	
	/**
	 * activity创建时，通知注册SDK的模块
	 */
	void onActivityCreate(Activity context);
	
	/**
	 * 该回调用来监听Activity的ActivityResult
	 */
	boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data);
}
