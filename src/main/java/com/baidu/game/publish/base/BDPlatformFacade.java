/*
 * Static entry points that pass game calls on to the BDGameSdk singleton. Each asynchronous call
 * wraps the game's IResponse in a fresh private ResultCallback, so SDK result codes are remapped
 * onto ResultCode values before the game sees them. initSdk first converts a BDGameSDKSetting into
 * a BDPlatformSetting. Login, bind, pay, share and check calls each build their own wrapper, which
 * holds the game callback and, where needed, the activity. pay can detour through phone binding
 * for guest users and pays only after binding succeeds. BDPlatformSession lets a SessionHandler
 * hear about login invalidation by registering itself as the SDK's invalid-login listener.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.account.BDGameUser;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.LoginInvalidListener;
import com.baidu.game.publish.base.operation.OPHelper;
import com.baidu.game.publish.base.operation.OperationConfig;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.RetryScheduler;
import com.baidu.game.publish.base.share.ShareFactory;
import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.utils.DeviceInfo;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游戏平台接口的静态封装
 */
public final class BDPlatformFacade {
	/**
	 * Builds the platform settings from the game's settings. App id, key and mode are copied,
	 * account type and channel id are looked up here, and domain and orientation are reduced to
	 * fixed values. Any domain other than DEBUG, null included, selects the online domain.
	 */
	private static BDPlatformSetting toPlatformSetting(BDGameSDKSetting setting) {
		BDPlatformSetting platformSetting = new BDPlatformSetting();
		platformSetting.setAppID(setting.getAppID());
		platformSetting.setAppKey(setting.getAppKey());
		platformSetting.setMode(setting.getMode());

		platformSetting.setAccountType(AccountTasks.getAccountType());
		// The channel id is read through the context stored in PublishManager, not through a
		// context passed in by the caller.
		platformSetting.setChannelId(getChannelId(PublishManager.getInstance().getContext()));


		if (BDGameSDKSetting.Domain.DEBUG.equals(setting.getDomain())) {
			platformSetting.setDomain(BDPlatformSetting.ServerDomain.DOMAIN_DEBUG);
		} else {
			// 默认支持线上环境
			platformSetting.setDomain(BDPlatformSetting.ServerDomain.DOMAIN_ONLINE);
		}


		// 竖屏为1，其余为0
		if (BDGameSDKSetting.Orientation.PORTRAIT.equals(setting.getOrientation())) {
			platformSetting.setOrientation(1);
		} else {
			platformSetting.setOrientation(0);
		}
		return platformSetting;
	}

	public static void initApplication(Application application) {
		BDGameSdk.getInstance().attachApplication(application);
	}

	/**
	 * The setting is converted before init, so a null setting fails here. The callback goes to the
	 * SDK as given, with no ResultCode remapping.
	 */
	public static void initSdk(Context activity, BDGameSDKSetting setting, ResultCallback<Void> callback) {
		Logger.debug("OPlatform","Version: " + BDGameSdk.getInstance().getSdkVersion());
		BDGameSdk.getInstance().init(activity, toPlatformSetting(setting), callback);
	}
	public static String getDeviceId(Context context) {
		return BDGameSdk.getInstance().getDeviceId(context);
	}
	/**
	 * 上报角色信息
	 */
	public static void reportRoleInfo(Context context, String app_id,
									  String roleName, String roleId, String regionName, String regionId,
									  String roleGrade, String vipGrade, boolean isFirstLogin) throws Exception {
		// Builds the JSON payload for the role report. account_id is taken from getUid at call
		// time, and a failing put surfaces through the declared Exception.
		JSONObject data = new JSONObject();
		data.put("app_id", app_id);
		data.put("account_id", getUid());
		data.put("game_region", regionName);
		data.put("game_region_id", regionId);
		data.put("game_role_name", roleName);
		data.put("game_role_id", roleId);
		data.put("game_role_level", roleGrade);
		data.put("game_vip", vipGrade);
		// isFirstLogin picks type "3"; every other call sends "5".
		if (isFirstLogin) {
			data.put("type", "3");
		} else {
			data.put("type", "5");
		}
		// A new formatter is created on each call, so no formatter instance is shared between
		// threads. The time uses the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		data.put("create_time", date);
		data.put("cuid", DeviceInfo.getCuid(context));
		data.put("channel", MtjAnalytics.channel);
		// The payload is wrapped in a PerformanceTag with id 101 and handed to RetryScheduler
		// rather than sent directly.
		PerformanceTag perf = PerformanceTag.create(101).setExtendJson(data);
		RetryScheduler.send(context, perf);
	}
	public static void setOaid(String oaid){
		Constant.oaid = oaid;
	}

	/**
	 * Updates three layers in order: the SDK setting, Constant's endpoint URLs and
	 * OperationConfig. The Constant step also drops any passport URL set earlier through
	 * updateURL.
	 */
	public static void setOverseasMode(boolean isZian){
		//渠道关于海外渠道模式的情况
		SdkConstantSetting.getInstance().setZiAn(isZian);
		//sdk 改变梯子
		Constant.setZiAn(isZian);
		//运营梯子改变
		OperationConfig.setZiAn(isZian);
	}


	/**
	 * 登录接口
	 */
	public static void changeAccount(Activity activity, final IResponse<Void> callback) {
		// Only changeAccount builds a LoginCallback, and always with loginType 1, so a cancel
		// reaches the game as LOGIN_CANCEL.
		BDGameSdk.getInstance().changeAccount(activity, LoginCallback.create(activity,
				1, callback));
	}

	/**
	 * login, loginAuto and loginLocal all use SsoLoginCallback, which runs doAfterLogin before the
	 * result code is mapped.
	 */
	public static void login(Activity activity, final IResponse<Void> callback) {
		//打开登录方法
		BDGameSdk.getInstance().login(activity,
				SsoLoginCallback.create(activity, callback));
	}

	public static void loginAuto(Activity activity,
								   final IResponse<Void> callback) {
		BDGameSdk.getInstance().loginAuto(activity,
				SsoLoginCallback.create(activity, callback));
	}

	public static void loginLocal(Activity activity,
									 final IResponse<Void> callback) {
		BDGameSdk.getInstance().loginLocal(activity,
				SsoLoginCallback.create(activity, callback));
	}

	public static void logout(Context context) {
		BDGameSdk.getInstance().logout(context);
	}
	
	public static void destroy(Context context) {
		BDGameSdk.getInstance().destroy(context);


	}

	public static boolean isLoggedIn() {
		return  BDGameSdk.getInstance().isLoggedIn();

	}

	public static BDGameUser getCurrentUser(Context context) {
		return BDGameSdk.getInstance().getGameUser(context);
	}

	public static String getAccountId(Context context) {
		return BDGameSdk.getInstance().getAccountId(context);
	}

	public static String getUid() {

		return BDGameSdk.getInstance().getGameUserId();
	}

	public static String getAccessToken() {

		return BDGameSdk.getInstance().getAccessToken();
	}

	public static String getChannelId(Context context) {
		return BDGameSdk.getInstance().getChannelId(context);
	}

	public static boolean hasBindPhoneNum() {
		return BDGameSdk.getInstance().isPhoneBound();
	}

	public static BaseBDGameSDK.BindCode getBindCode() {
		return BDGameSdk.getInstance().getBindCode();

	}
	public static void bindAccount(Activity activity, final IResponse<Void> callback) {
		BDGameSdk.getInstance().bindPhoneNum(activity, BindCallback.create(callback));
	}

	public static void changeBindAccount(Activity activity, final IResponse<Void> callback) {
		BDGameSdk.getInstance().changeBindPhoneNum(activity, ChangeBindCallback.create(callback));
	}

	public static void showExitDialog(Activity activity, BDExitListener listener) {

		BDGameSdk.getInstance().showExitDialog(activity, listener);
	}

	/**
	 * A direct payment returns whatever the SDK's pay returns, and the result reaches the game
	 * through PayCallback.
	 */
	public static boolean pay(Activity activity, PayOrderInfo payOrderInfo, String gameExt, IResponse<PayOrderInfo> callback){
		Logger.debug("GameService","pay  native");
		BDPlatformUser user = BDGameSdk.getInstance().getPlatformUser(activity);
		// 游客不允许支付时，先绑定再支付
		if("0".equals(SdkConstantSetting.getInstance().getAllowGuestPay()) && user!=null && user.isGuest()) {
			// The order is kept inside the bind callback, and true is returned at once; the
			// payment result arrives later, after binding ends.
			BDGameSdk.getInstance().bindPhoneNum(activity,PayAfterBindCallback.create(activity,gameExt,payOrderInfo,callback));
			return true;
		}
		return  BDGameSdk.getInstance().pay(activity, payOrderInfo,gameExt, PayCallback.create(callback));
	}

	public static void checkPayResult(Activity activity, IResponse<PayOrderInfo> callback) {
		// 0 becomes PAY_CHECK_SUCCESS; every other code becomes PAY_CHECK_FAIL.
		BDGameSdk.getInstance().checkGooglePay(activity, PayCheckCallback.create(callback) );
	}

	public static void shareContent(ShareFactory.SharePlatform platform,Activity activity, Object object,IResponse<Void> callback) {
		BDGameSdk.getInstance().shareToPlatform(platform,activity,object,ShareCallback.create(callback));
	}

	public static void logEvent(Context context, String eventName, Map<String, Object> properties) {
		BDGameSdk.getInstance().logEvent(context,eventName,properties);
	}

	public static void logEventValue(Context context, String eventName, String eventValue) {
		BDGameSdk.getInstance().logEventValue(context,eventName,eventValue);

	}

	public static void logEventInt(Context context, String eventName, int eventValue) {
		BDGameSdk.getInstance().logEventInt(context,eventName,eventValue);


	}




	/**
	 * 上报事件
	 */
	public static void reportTagEvent(Context context, String eventId, Map<String,String> value) {
		// An empty eventId or empty map is only logged, using a freshly thrown exception to
		// capture a stack trace. Nothing is sent and the caller is not told.
		if(TextUtils.isEmpty(eventId) || value.isEmpty() || value.size() == 0){
			try {
				throw new Exception();
			} catch (Exception e) {
				Logger.error("bdp_ontag", "Exception: eventId or map is empty", e);
			}
		}
		else {
			try {
				// The string map becomes a JSONObject. Any exception from that conversion or from
				// trackEvent is caught and logged.
				JSONObject map = new JSONObject(value);
				BDGameSdk.getInstance().trackEvent(context,eventId,map);

			} catch (Exception e) {
				Logger.error("bdp_ontag", "Exception: eventId or map is error", e);
			}
		}
	}
	//查询是否同意隐私
	public static boolean isPrivacyAgreed(Context context) {
		return  BDGameSdk.getInstance().isPrivacyAgreed(context);

	}

	//设置是否同意隐私
	public static void setPrivacyAgreed(Context context, boolean agreed) {
		 // Consent is written through AppInfo, while isPrivacyAgreed reads it back through the SDK
		 // singleton.
		 AppInfo.setPrivacyAgreed(context, agreed);

	}
	//上报事件
	public static void sendEvent(Context context,int eventCode) {
		 BDGameSdk.getInstance().sendEvent(context,eventCode);

	}


	//启动运营界面
	public static void setChangeAccountListener(Activity activity,IResponse<Void> callback) {
		// Registers an OperationCallback as the SDK's login callback. On RESULT_OK it shows the
		// suspend window; other codes are ignored.
		BDGameSdk.getInstance().registerLoginCallback(OperationCallback.create(activity,callback));
	}


	/**
	 * Share results: 0 maps to SHARE_SUCCESS, the SHARE_CANCEL and SHARE_FAILED codes pass
	 * through, and any other code becomes SHARE_FAILED.
	 */
	private static class ShareCallback implements ResultCallback<Void> {
		private IResponse<Void> callback;

		private ShareCallback(IResponse<Void> callback) {
			this.callback = callback;
		}

		public static ShareCallback create(IResponse<Void> callback) {
			return new ShareCallback(callback);
		}


		@Override
		public void onCallback(int code, String msg, Void entity) {
			// With a null game callback the result is dropped.
			if (callback != null) {
				switch (code){
					case 0:
						callback.onResponse(ResultCode.SHARE_SUCCESS, msg, entity);
						break;
					case ResultCode.SHARE_CANCEL:
						callback.onResponse(ResultCode.SHARE_CANCEL, msg, entity);
						break;
					case ResultCode.SHARE_FAILED:
						callback.onResponse(ResultCode.SHARE_FAILED, msg, entity);
						break;
					default:
						callback.onResponse(ResultCode.SHARE_FAILED, msg, entity);break;
				}
			}
		}
	}

	private static class PayCheckCallback implements ResultCallback<PayOrderInfo> {
		private IResponse<PayOrderInfo> callback;

		private PayCheckCallback(IResponse<PayOrderInfo> callback) {
			this.callback = callback;
		}

		public static PayCheckCallback create(IResponse<PayOrderInfo> callback) {
			return new PayCheckCallback(callback);
		}

		@Override
		public void onCallback(int code, String s, PayOrderInfo entity) {
			if (callback != null) {
				switch (code){
					case 0:
						callback.onResponse(ResultCode.PAY_CHECK_SUCCESS, s, entity);break;
					default:
						callback.onResponse(ResultCode.PAY_CHECK_FAIL, s, entity);break;
				}
			}
		}
	}

	private static class OperationCallback implements ResultCallback<Void> {
		private IResponse<Void> callback;
		private Activity activity;

		private OperationCallback(Activity activity,
								  IResponse<Void> callback) {
			this.activity = activity;
			this.callback = callback;
		}

		public static OperationCallback create(Activity activity,
											   IResponse<Void> callback) {
			return new OperationCallback(activity, callback);
		}

		/**
		 * On success the activity and the game callback go to OPHelper.showSuspendWindow; the
		 * callback is not called here.
		 */
		private void onOperationSuccess() {

			OPHelper.showSuspendWindow(activity, callback);

		}

		/**
		 * Failure does nothing, and the game callback is not invoked.
		 */
		private void onOperationFail(String msg) {
		}

		@Override
		public void onCallback(int code, String msg, Void entity) {
			Logger.debug("Changer","onCallback arg0 :"+code);
			if (code == ResultCode.RESULT_OK) {
				onOperationSuccess();
			} else {
				onOperationFail(msg);
			}
		}
	}

	/**
	 * Links the SDK's login-invalid notice to a SessionHandler. register(true) installs this
	 * object as the SDK's invalid listener, and register(false) sets that listener to null
	 * whatever it was.
	 */
	public static class BDPlatformSession implements PlatformSession, LoginInvalidListener {
		private Context context;
		private SessionHandler sessionHandler;

		public BDPlatformSession(Context context,
								 SessionHandler sessionHandler) {
			this.context = context;
			this.sessionHandler = sessionHandler;
		}

		@Override
		public void resetSession() {
			BDGameSdk.getInstance().clearLoginUser(context);
		}

		@Override
		public void onLoginInvalid(Context context, String content) {
			if (sessionHandler != null) {
				sessionHandler.onSessionInvalid(context, this);
			}
		}

		@Override
		public void register(boolean isBind) {
			if (isBind) {
				BDGameSdk.getInstance().setInvalidListener(this);
			} else {
				BDGameSdk.getInstance().setInvalidListener(null);
			}

		}

		@Override
		public String getName() {
			return "BDPlatform";
		}

	}

	/**
	 * Pay results: 0 maps to PAY_SUCCESS, -3001 to PAY_CANCEL, -3002 to PAY_FAIL, and every other
	 * code to PAY_SUBMIT_ORDER.
	 */
	private static class PayCallback implements ResultCallback<PayOrderInfo> {
		private IResponse<PayOrderInfo> callback;

		private PayCallback(IResponse<PayOrderInfo> callback) {
			this.callback = callback;
		}

		public static PayCallback create(IResponse<PayOrderInfo> callback) {
			return new PayCallback(callback);
		}

		@Override
		public void onCallback(int code, String msg, PayOrderInfo entity) {
			if (callback != null) {
				switch (code){
					case 0:
						callback.onResponse(ResultCode.PAY_SUCCESS, msg, entity);break;
					case -3001:
						callback.onResponse(ResultCode.PAY_CANCEL, msg, entity);break;
					case -3002:
						callback.onResponse(ResultCode.PAY_FAIL, msg, entity);break;
					default:
						callback.onResponse(ResultCode.PAY_SUBMIT_ORDER, msg, entity);break;
				}
			}
		}
	}

	/**
	 * Same mapping as BindCallback: 0 becomes BIND_SUCCESS, BIND_CANCEL passes through, and any
	 * other code becomes BIND_FAIL.
	 */
	private static class ChangeBindCallback implements ResultCallback<Void> {
		private IResponse<Void> callback;

		private ChangeBindCallback(IResponse<Void> callback) {
			this.callback = callback;
		}

		public static ChangeBindCallback create(IResponse<Void> callback) {
			return new ChangeBindCallback(callback);
		}

		@Override
		public void onCallback(int code, String msg, Void entity) {
			if (callback != null) {
				switch (code){
					case 0:
						callback.onResponse(ResultCode.BIND_SUCCESS, msg, entity);break;
					case ResultCode.BIND_CANCEL:
						callback.onResponse(ResultCode.BIND_CANCEL, msg, entity);break;
					default:
						callback.onResponse(ResultCode.BIND_FAIL, msg, entity);break;
				}
			}
		}
	}

	/**
	 * Holds the pending order while a guest binds a phone number, then goes on with the payment
	 * using the same context.
	 */
	private static class PayAfterBindCallback implements ResultCallback<Void> {
		private String gameExt ;
		private PayOrderInfo payOrderInfo;
		private Context context;
		private IResponse<PayOrderInfo> callback;

		private PayAfterBindCallback(Context context,String gameExt,PayOrderInfo payOrderInfo,IResponse<PayOrderInfo> callback) {
			this.context = context;
			this.gameExt = gameExt;
			this.payOrderInfo = payOrderInfo;
			this.callback = callback;
		}

		public static ResultCallback<Void> create(Context context,String gameExt,PayOrderInfo payOrderInfo,IResponse<PayOrderInfo> callback) {
			return new PayAfterBindCallback(context,gameExt,payOrderInfo,callback);
		}

		@Override
		public void onCallback(int code, String msg, Void entity) {
			if (callback != null) {
				switch (code){
					// 成功时调用支付
					case 0:
						// The payment result goes through a new PayCallback, so the game gets the
						// same codes as from a direct pay. The boolean returned by pay is
						// discarded.
						BDGameSdk.getInstance().pay(context,payOrderInfo,gameExt,PayCallback.create(callback));break;
					case ResultCode.BIND_CANCEL:
						//取消绑定时不调用支付直接回调给游戏方
						callback.onResponse(ResultCode.PAY_CANCEL, msg, payOrderInfo);break;
					default:
						//绑定错误
						callback.onResponse(ResultCode.PAY_FAIL, msg, payOrderInfo);
						break;
				}
			}
		}
	}

	/**
	 * 0 becomes BIND_SUCCESS, BIND_CANCEL passes through, and other codes become BIND_FAIL.
	 */
	private static class BindCallback implements ResultCallback<Void> {
		private IResponse<Void> callback;

		private BindCallback(IResponse<Void> callback) {
			this.callback = callback;
		}

		public static BindCallback create(IResponse<Void> callback) {
			return new BindCallback(callback);
		}

		@Override
		public void onCallback(int code, String msg, Void entity) {
			if (callback != null) {
				switch (code){
					case 0:
						callback.onResponse(ResultCode.BIND_SUCCESS, msg, entity);break;
					case ResultCode.BIND_CANCEL:
						callback.onResponse(ResultCode.BIND_CANCEL, msg, entity);break;
					default:
						callback.onResponse(ResultCode.BIND_FAIL, msg, entity);break;
				}

			}
		}
	}

	private static class SsoLoginCallback implements ResultCallback<Void> {
		private Activity activity;
		private IResponse<Void> callback;

		private SsoLoginCallback(Activity activity, IResponse<Void> callback) {
			this.callback = callback;
			this.activity = activity;
		}

		public static SsoLoginCallback create(Activity activity,
				IResponse<Void> callback) {
			return new SsoLoginCallback(activity, callback);
		}

		private void onLoginSuccess(String msg) {

			OPHelper.showSuspendWindow(activity, callback);

		}

		private void onLoginCancel(String msg) {
			if (callback != null) {
				callback.onResponse(ResultCode.LOGIN_CANCEL, msg, null);
			}
		}

		private void onLoginFail(String msg) {
			if (callback != null) {
				callback.onResponse(ResultCode.LOGIN_FAIL, msg, null);
			}
		}

		@Override
		public void onCallback(int code, String msg, Void entity) {
			// doAfterLogin runs for every code before the game is told anything. Only RESULT_OK,
			// -1002 and -1001 are passed on; for example, -1003 reaches doAfterLogin but neither
			// the cancel nor the fail path.
			BDGameSdk.getInstance().doAfterLogin(activity, code);
			if (code == ResultCode.RESULT_OK) {
				onLoginSuccess(msg);
			} else if (code == -1002) {
				onLoginCancel(msg);
			} else if (code == -1001) {
				onLoginFail(msg);
			}

		}
	}

	/**
	 * Handles changeAccount results. With loginType 1 a cancel is reported as LOGIN_CANCEL. With
	 * loginType 2 the user is logged out and LOGIN_FAIL is sent with a localized message. With any
	 * other type nothing is reported on cancel.
	 */
	private static class LoginCallback implements ResultCallback<Void> {
		private IResponse<Void> callback;
		private Context context;
		private int loginType;

		private LoginCallback(Context context, int loginType,
				IResponse<Void> callback) {
			this.callback = callback;
			this.context = context;
			this.loginType = loginType;
		}

		public static LoginCallback create(Context context, int loginType,
				IResponse<Void> callback) {
			return new LoginCallback(context, loginType, callback);
		}

		private void onLoginSuccess() {

			OPHelper.showSuspendWindow(context, callback);

		}

		private void onLoginCancel(String msg) {
			if (loginType == 1) {
				if (callback != null) {
					callback.onResponse(ResultCode.LOGIN_CANCEL, msg, null);
				}
			} else if (loginType == 2) {
				// The session is logged out before the game callback runs.
				BDPlatformFacade.logout(context);
				if (callback != null) {
					callback.onResponse(ResultCode.LOGIN_FAIL,
							StringUtils.getString(context,"bdp_game_login_user_cancel"),
							null);
				}
			}
		}

		private void onLoginFail(String msg) {
			if (callback != null) {
				callback.onResponse(ResultCode.LOGIN_FAIL, msg, null);
			}
		}

		@Override
		public void onCallback(int code, String msg, Void entity) {
			// Exceptions thrown by the handlers, including those from the game callback, are
			// printed and swallowed.
			try {
				Logger.debug("Changer","onCallback arg0 :"+code);

				// Any code other than RESULT_OK and -1001 is treated as a cancel.
				if (code == ResultCode.RESULT_OK) {
					onLoginSuccess();
				} else if (code == -1001) {
					onLoginFail(msg);
				} else {
					onLoginCancel(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
