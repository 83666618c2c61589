/*
 * Shows a two-button alert for a WebView SSL error and passes the user's choice to the given
 * SslErrorHandler. The texts come from string resources looked up by name at runtime. The positive
 * button calls proceed and the negative button calls cancel; each button also dismisses the
 * dialog.
 */
package com.baidu.game.publish.base.operation.view;

import android.content.Context;
import android.view.View;
import android.webkit.SslErrorHandler;

import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.AlertDialogView;

public class SslErrorDialogHelper {

	public static void showSslErrorDialog(final Context context, final SslErrorHandler handler) {
		final AlertDialogView dialog = new AlertDialogView(context);

		dialog.setMessage(context.getString(ResourceUtils.getResourceId(context, "bdp_web_ssl_error_content")));
		dialog.setPositiveButton(context.getString(ResourceUtils.getResourceId(context, "bdp_web_ssl_error_proceed")), new View.OnClickListener() {
			
			@Override
			public void onClick(View v){
				// proceed lets the WebView continue loading despite the certificate error.
				handler.proceed();
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(context.getString(ResourceUtils.getResourceId(context, "bdp_web_ssl_error_cancel")), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.cancel();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
