/*
 * Decides which change-phone screen the logged-in user needs and replaces itself with that screen,
 * forwarding its own bundle. The inflated layout has no views that this class wires.
 */
package com.baidu.game.publish.account.phonecode;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.account.m.ThirdPartyController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;

/**
 * 	准备换绑手机界面
 */
public class ChangeBindPhoneViewController extends ThirdPartyController {

	public ChangeBindPhoneViewController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		View rootView = LayoutInflater.from(activity).inflate(
				ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_account_change_bind_phone"), null);
		return rootView;
	}
	
	@Override
	protected void onInitView(Activity activity, View contentView) {
		LoginUser user = LoginService.getInstance().getLoginUser();
		// Without a logged-in user, the result is reported as -41 with the message "未登录" and no
		// next screen is opened.
		if (user == null) {
			setFinishActivityCallbackResult(ResultCode.BIND_FAIL,	"未登录", null);
			return;
		}
		// 如果绑定过手机号
		if(user.isHasPhoneNum()){
			// A user who already has a bound number is sent to verification first, without keeping
			// this screen on the back stack.
			showNextWithoutStackFromController(
					new ChangeBindVerifyController(getViewControllerManager()), 
					getBundle());
		}else{
			// A user with no bound number goes straight to entering a new number, again without
			// stacking this screen.
			showNextWithoutStackFromController(
					new ChangeBindNewPhoneController(getViewControllerManager()), 
					getBundle());
		}
	}
}
