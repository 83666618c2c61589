/*
 * Base controller for authentication pages: it returns a content view built elsewhere and, on
 * destruction, asks the shared AccountControllerProvider to reset its authenticate controller.
 */
package com.baidu.game.publish.base.authenticate;

import android.app.Activity;
import android.view.View;

import com.baidu.game.publish.base.AccountControllerProvider;
import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;

public class BaseAuthenticateController extends BaseViewController  {

	public static interface AuthenticateListener {
	    /**
	     * The page's answer: resultCode 0 when the user passed, desc the page's whole result
	     */
	    void onAuthenticateResult(int resultCode, String resultDesc);
	}

	protected View contentView;
	public boolean canCancel = true;

	public BaseAuthenticateController(ViewControllerManager host) {
		super(host);
	}

	/**
	 * Ignores the activity argument and returns contentView as it stands, which is null unless a
	 * subclass assigned it.
	 */
	public View getView(Activity context) {
	    return contentView;
	}

	@Override
	protected void onDestory() {
	    super.onDestory();
	    Logger.e("BaseAuthenticateViewController", "onDestroy");
	    // Runs after the base teardown in super.onDestory.
	    AccountControllerProvider.getInstance().resetAuthenticateController();
	}
}
