/*
 * Asks for a cash order's pay status on behalf of the logged-in user. It sends a CashOrderRequest
 * through RequestExecutor, with the callback wrapped by MainThreadCallback.
 */
package com.baidu.game.publish.base.payflow.query;

import android.content.Context;

import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.payflow.request.CashOrderRequest;
import com.baidu.game.publish.base.payment.model.PayStatus;

public class OrderQueryService {

	public static boolean sendPayOrder(Context context, String billno, ResultCallback<PayStatus> callback) {
		boolean result = false;

		// Returns false and sends nothing when no user is logged in; true only means the request
		// was dispatched, and the outcome arrives through the callback.
		if (LoginService.getInstance().getLoginUser() != null) {
			result = true;

			CashOrderRequest request = CashOrderRequest.create(context, LoginService.getInstance().getUserId(), billno);
			RequestExecutor.create().request(request, MainThreadCallback.wrap(callback));
		}

		return result;
	}

}
