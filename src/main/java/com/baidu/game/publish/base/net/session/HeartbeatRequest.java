/*
 * Builds a heartbeat request that carries the user's access token. newInstance sets AES
 * encryption, action ID 15 and the token. The ProtocolRequest hooks then build the body with a
 * foreground flag and turn a successful reply into at most one LoginService callback.
 */
package com.baidu.game.publish.base.net.session;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.network.model.Pair;
import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatRequest extends ProtocolRequest<Void> {
	private String accessToken;

	/**
	 * Private so that every instance comes from newInstance, which sets the encryption type,
	 * action ID and token that the request needs.
	 */
	private HeartbeatRequest(Context context, String server, SessionManager session) {
		super(context, server, session);
	}

	public static HeartbeatRequest newInstance(Context context, String token){
		HeartbeatRequest request = new HeartbeatRequest(context, Constant.BDPLATFORM_PASSPORT_URL, SessionManager.getInstance());
		request.setEncryptType(ENCRYPT_AES);
		request.setActID((short) 15);
		request.accessToken = token;
		return request;
	}

	@Override
	protected JSONObject onPrepareRequestBody(SessionManager session)
			throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("AccessToken", accessToken);
		// Foreground is 1 only when the app is in the foreground and the screen is on; if either
		// is false it is 0.
		jsonObject.put("Foreground", AppInfo.isAppInForeground(getAppContext()) && AppInfo
				.isScreenOn(getAppContext())?1:0);
		return jsonObject;
	}

	@Override
	protected boolean onParseBody(SessionManager session, int resultCode, Pair<String, Void> result, JSONObject jsonObject) {
		super.onParseBody(session, resultCode, result, jsonObject);
		// A nonzero result code skips all parsing and leaves result.first unset, but the method
		// still returns true.
		if (resultCode == 0) {
			Number onlineTime = JsonUtils.optNumber(jsonObject, "OnlineTime");
			Boolean quitDialog = JsonUtils.optBoolean(jsonObject, "quitDialog");
			Boolean forceRealNameDialog = JsonUtils.optBoolean(jsonObject, "forceRealNameDialog");

			// quitDialog wins: if both flags are true, only callback code 0 is sent. Neither
			// callback fires without OnlineTime, and a missing flag counts as false.
			if(onlineTime != null && quitDialog != null && quitDialog) {
				LoginService.getInstance().notifyCallback(0, onlineTime.longValue());
			} else if(onlineTime != null && forceRealNameDialog != null && forceRealNameDialog){
				LoginService.getInstance()
						.notifyCallback(1, onlineTime.longValue());
			}
			result.first = "ok";
		}
		return true;
	}

	@Override protected String updateURL() {
		// An empty passport URL falls back to the base class URL.
		if (!TextUtils.isEmpty(Constant.BDPLATFORM_PASSPORT_URL)) {
			return Constant.BDPLATFORM_PASSPORT_URL;
		} else {
			return super.updateURL();
		}
	}
}
