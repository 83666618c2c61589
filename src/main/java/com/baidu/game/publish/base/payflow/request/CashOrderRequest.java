/*
 * Builds the request that asks the pay server for a cash order's status and parses the reply into
 * a PayStatus. create stores the order number and user id, and onPrepareRequestBody puts them into
 * the JSON body. For result code 0, onParseBody checks each reply field in turn and fails on the
 * first one that is absent or malformed.
 */
package com.baidu.game.publish.base.payflow.request;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.payment.model.PayStatus;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CashOrderRequest extends ProtocolRequest<PayStatus> {

	private String orderKey;
	private String orderValue;

	private String accessToken;

	private CashOrderRequest(Context context, String url, SessionManager sessionManager) {
		super(context, url, sessionManager);
	}

	/**
	 * The uid argument is sent under the AccessToken key; the encrypt type and act id are fixed
	 * for this request.
	 */
	public static CashOrderRequest create(Context context, String uid, String cashOrderNo) {
		CashOrderRequest request = new CashOrderRequest(context, Constant.BDPLATFORM_PAY_URL, SessionManager.getInstance());

		request.setEncryptType(4);
		request.setActID((short) 304);

		request.orderKey = "CashOrderSerial";
		request.orderValue = cashOrderNo;

		request.accessToken = uid;

		return request;
	}

	@Override
	protected boolean onParseBody(SessionManager sessionManager, int resultCode, Pair<String, PayStatus> pair, JSONObject body) {

		// Only result code 0 is parsed; any other code returns true without setting pair.second or
		// pair.first.
		switch (resultCode) {
		case 0:
			PayStatus payStatus = new PayStatus();
			
			// Each required field must be non-empty; a missing one sets pair.first through
			// getAbsentErrorDesc and returns false, so no later field is read.
			String payType = JsonUtils.optString(body, "CashOrderSerial");
			if (TextUtils.isEmpty(payType)) {
				pair.first = getAbsentErrorDesc("CashOrderSerial");
				return false;
			} else {
				payStatus.setPayType(payType);
			}

			String channel = JsonUtils.optString(body, "CooperatorOrderSerial");
			if (TextUtils.isEmpty(channel)) {
				pair.first = getAbsentErrorDesc("CooperatorOrderSerial");
				return false;
			} else {
				payStatus.setChannel(channel);
			}

			String durationString = JsonUtils.optString(body, "OrderMoney");
			if (TextUtils.isEmpty(durationString)) {
				pair.first = getAbsentErrorDesc("OrderMoney");
				return false;
			}
			durationString = durationString.trim();

			try {
				// Parsed as a float, scaled by 100 and truncated: " 6.5 " trims to "6.5" and
				// yields 650, while a non-numeric value becomes a format error.
				long duration = (long) (Float.parseFloat(durationString) * 100);
				payStatus.setDurationMillis(duration);
			} catch (Exception e) {
				pair.first = getFormatErrorDesc("OrderMoney");
				return false;
			}

			String statusString = JsonUtils.optString(body, "OrderStatus");
			if (TextUtils.isEmpty(statusString)) {
				pair.first = getAbsentErrorDesc("OrderStatus");
				return false;
			}

			try {
				int status = Integer.parseInt(statusString.trim());
				// Only statuses 0, 1 and 2 are accepted; both "3" and "x" produce a format error.
				if (status == 0 || status == 1 || status == 2) {
					payStatus.setStatus(status);
				} else {
					pair.first = getFormatErrorDesc("OrderStatus");
					return false;
				}
			} catch (Exception e) {
				pair.first = getFormatErrorDesc("OrderStatus");
				return false;
			}

			String errorMessage = JsonUtils.optString(body, "StatusMsg");
			if (TextUtils.isEmpty(errorMessage)) {
				pair.first = getAbsentErrorDesc("StatusMsg");
				return false;
			} else {
				payStatus.setErrorMessage(errorMessage);
			}
			//活动信息
			String activityInfo = JsonUtils.optString(body, "ActivityInfo");
			// Unlike the fields above, an empty ActivityInfo does not fail the parse.
			if(!TextUtils.isEmpty(activityInfo)){
				payStatus.setOrderId(activityInfo);
			}

			pair.second = payStatus;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected JSONObject onPrepareRequestBody(SessionManager sessionManager) throws JSONException {
		// Resulting body: {"CashOrderSerial": cashOrderNo, "AccessToken": uid}.
		JSONObject body = new JSONObject();
		body.put(orderKey, orderValue);

		body.put("AccessToken", accessToken);

		return body;
	}

	@Override
	protected String updateURL() {
		String url = null;

		// Uses the pay URL constant when it is non-empty, and otherwise whatever the base class
		// supplies.
		if (!TextUtils.isEmpty(Constant.BDPLATFORM_PAY_URL)) {
			url = Constant.BDPLATFORM_PAY_URL;
		} else {
			url = super.updateURL();
		}

		return url;
	}
}
