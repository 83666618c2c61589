/*
 * Shows the confirmation screen after a third-party account is bound. onCreateView finds the
 * confirm button and onInitView attaches its listener, so the two must run in that order.
 */
package com.baidu.game.publish.account.phonecode;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.game.publish.base.controller.BaseViewController;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.ResourceUtils;

/*
 * 	绑定三方账号成功的界面
 */
public class BindThirdSuccessViewController extends BaseViewController {

	private Button confirmButton;

	public BindThirdSuccessViewController(ViewControllerManager viewControllerManager) {
		super(viewControllerManager);
	}

	@Override
	protected View onCreateView(Activity activity) {
		View contentView = LayoutInflater
				.from(activity)
				.inflate(
						ResourceUtils.getLayoutId(getContext(), "bdp_view_controller_bind_third_success"),
						null);
		confirmButton = (Button) contentView.findViewById(ResourceUtils.getViewId(getContext(),
				"btn_confirm"));
		return contentView;
	}

	@Override
	protected void onInitView(Activity activity, View contentView) {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming reports result code 0 with an empty message through
				// setFinishActivityCallbackResult.
				setFinishActivityCallbackResult(0, "", null);
			}
		});
		// The base setup runs only after the listener is attached.
		super.onInitView(activity, contentView);
	}
}
