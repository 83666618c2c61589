/*
 * Hosts an AuthenticateController in a blank full-window activity and hands its outcome back to
 * the caller as result extras. onCreate first stores a default result, then reads the money amount
 * and the check-way-login flag from the intent and starts the controller. The controller's
 * callback overwrites the result and finishes through the view controller manager.
 */
package com.baidu.game.publish.base.widget;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.baidu.game.publish.base.authenticate.AuthenticateFlow;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.ScreenUtils;

@SuppressLint("NewApi")
public class AuthenticateActivity extends BaseActivity {
	private ViewControllerManager viewControllerManager;

	private int money = 0;

	/**
	 * A true flag picks startAuth and a false flag picks startAuthSkipTip; money is assigned
	 * before either call, so the controller already has it when authentication begins.
	 */
	private void startAuthentication(boolean checkWayLogin) {
		AuthenticateFlow controller = new AuthenticateFlow(viewControllerManager, new AuthenticateFlow.ResultListener() {
			@Override
			public void onResult(int finishType, int code, String desc) {
				setCallbackResult(finishType, code, desc);
				viewControllerManager.finish();
			}
		});

		controller.money = money;
		if (checkWayLogin) {
			controller.startAuth();
		} else {
			controller.startAuthSkipTip();
		}
	}

	/**
	 * finishType 0 always reports code 0 whatever the code argument is, and any other finishType
	 * reports code as given: (0, 7) stores 0 and (1, -5) stores -5. The result is always
	 * RESULT_OK.
	 */
	private void setCallbackResult(int finishType, int code, String desc) {
		Intent intent = new Intent();
		if (finishType == 0) {
			intent.putExtra("intent_key_callback_result_code", finishType);
		} else {
			intent.putExtra("intent_key_callback_result_code", code);
		}

		intent.putExtra("intent_key_callback_result_desc", desc);

		setResult(RESULT_OK, intent);
	}

	private void adjustWindowLayout(Configuration newConfig) {
		WindowManager.LayoutParams attributes = getWindow().getAttributes();

		int width = ScreenUtils.getScreenWidth(this);
		int height = ScreenUtils.getScreenHeight(this);
		if (attributes == null) {
			attributes = new WindowManager.LayoutParams(width, height);
		} else {
			// -1 is the value of MATCH_PARENT, so an existing window is stretched in both
			// directions; the computed size is used only when the window has no attributes.
			attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
			attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
		}

		getWindow().setAttributes(attributes);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This preset result (code 0, null desc) is what the caller receives if the activity
		// closes before the controller calls back.
		setCallbackResult(0, 0, null);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setFinishOnTouchOutside(false);
		}

		View rootView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bdp_activity_blank"), null);
		setContentView(rootView);
		adjustWindowLayout(getResources().getConfiguration());

		viewControllerManager = ViewControllerManager.create(this, (ViewGroup) rootView);

		boolean isCheckWayLogin = getIntent().getBooleanExtra("intent_key_is_check_way_login", true);
		money = getIntent().getIntExtra("intent_key_money", 0);
		startAuthentication(isCheckWayLogin);
	}

	@Override
	public void onBackPressed() {
		if (!viewControllerManager.handleBackPress()) {
			super.onBackPressed();
		}
	}

	@Override
	protected ViewControllerManager getViewControllerManager() {
		return viewControllerManager;
	}

}
