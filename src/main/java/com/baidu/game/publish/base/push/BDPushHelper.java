/*
 * Lazily created singleton that starts the push SDK. initPush instantiates the SDK class by name.
 * Only if that succeeds does it call the static initPush, with a listener that logs the device id
 * and name on success.
 */
package com.baidu.game.publish.base.push;

import android.content.Context;

import com.baidu.bdpushsdk.BDPushSdk;
import com.baidu.game.publish.base.utils.DeviceInfo;
import com.baidu.game.publish.base.utils.Logger;

public class BDPushHelper {
	private BDPushSdk pushSdk = null;

	private static BDPushHelper instance;

	/**
	 * Locks on the class on every call, so concurrent first calls still create only one instance.
	 */
	public static BDPushHelper getInstance() {
		synchronized (BDPushHelper.class) {
			if (instance == null) {
				instance = new BDPushHelper();
			}
		}
		return instance;
	}

	public void initPush(final Context context) {

		try {
			// If loading or instantiating the class throws, the error is logged and pushSdk stays
			// null, which skips initialization.
			pushSdk =(BDPushSdk)Class.forName("com.baidu.bdpushsdk.BDPushSdk").newInstance();
		} catch (Exception e) {
			Logger.log("push init error : "+e.getMessage());
		}
		if(pushSdk!=null){
			Logger.info("push init");
			BDPushSdk.initPush(context, new BDPushSdk.PushInitListener() {

				@Override
				public void onSuccess(String appId, String userId,
						String channelId, String requestId) {
					Logger.info("push init success");
					String deviceId = DeviceInfo.getDeviceId(context);
					String deviceName = DeviceInfo.getDeviceName(context);
					Logger.log(deviceId);
					Logger.log(deviceName);
				}
			});
		}
	}

}
