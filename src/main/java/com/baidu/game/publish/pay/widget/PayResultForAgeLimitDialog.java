/*
 * Shows a non-cancelable result dialog whose single ok button calls the caller's listener and then
 * dismisses the dialog.
 */
package com.baidu.game.publish.pay.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.BaseDialog;

public class PayResultForAgeLimitDialog extends BaseDialog {
	private View.OnClickListener listener;

	public PayResultForAgeLimitDialog(Context context,
			View.OnClickListener listener) {
		super(context);
		setCancelable(false);
		this.listener = listener;
	}

	@Override protected View onInflateView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(ResourceUtils
				.getLayout(context, "bdp_dialog_paycenter_exceed_result"), null);
		View ok = view
				.findViewById(ResourceUtils.getId(context, "button_ok"));
		// The listener runs before dismiss and receives the clicked button view; back press can't
		// close the dialog, so this is its only exit.
		ok.setOnClickListener(v -> {
			listener.onClick(v);
			dismiss();
		});
		return view;
	}
}
