/*
 * Process-wide static state for the SDK: fixed action and key strings, the current endpoint URLs,
 * per-login values, and build flags read by reflection from a host class. init reads the flags
 * once and caches them as "1"/"0" strings, and after that the accessors answer from the cache.
 * Before init, each accessor reflects on every call. setZiAn switches the base URLs between two
 * sets. updateDefaultURL copies them into BDPLATFORM_PASSPORT_URL and BDPLATFORM_PAY_URL at class
 * load, on destroy and on each switch.
 */
package com.baidu.game.publish.base;

import com.baidu.game.publish.base.utils.Logger;

import java.lang.reflect.Field;
import java.util.Locale;

public class Constant implements PlatformMarker {
	public static final String SDK_TAG = "BDGameSDK";
	public static final String SDK_DEFAULT_CHANNEL="90001";
	
	public static boolean externalUrlWorking = false ;

	public static BDPlatformSetting.ServerDomain sDomain = BDPlatformSetting.ServerDomain.DOMAIN_ONLINE;
	
	public static final boolean debug = false;
	private static boolean isInit 				= false;
	private static String isLoginCheckAuthenticate 	= null;
	private static String isPayCheckAuthenticate 	= null;
	private static String isShowSplash 				= null;
	public static  String sdkVersionName 		= "1.0.0";

	public static final int default_orientation = 0;

	public static int orientation = default_orientation;
	
	public static int accountType = 0;

	public static final Locale default_Locale = Locale.US;
	
	public static final String ACTION_H5_CLOSE = "com.baidu.platform.ACTION_H5_CLOSE";
	public static final String ACTION_JUMP_HOTGAME = "com.baidu.platform.ACTION_JUMP_HOTGAME";
	public static final String BD_AUTOLOGIN_STATE = "auto_login_state";
	public static final String SDK_VIEWID = "sdk_view_id";
	public static final String ACTION_SDK_DESTROYED="action_sdk_destroyed";//意图action
	public static final String SDK_CALLBACKID = "sdk_callback_id";
	public static final String BD_AUTOLOGIN_INFO = "bdp_autologin_info";
	public static String DUOKU_TOKEN ;//多酷登陆token
	public static String DUOKU_ACCOUNT_NAME ;//多酷登陆账号
	public static String Seda ;// seda
	public static String MTA_APPKEY="YOUR_MTA_APPKEY";
	public static String oaid ;// 安卓设备识别码
	public static BDGameSDKSetting.SDKMode sdkMode ;
	/**
	 * isInit is set last because the getters called here only reflect and fill their caches while
	 * isInit is false. Setting it first would make them return the empty caches.
	 */
	public static void init(){
		if(!isInit){
			sdkVersionName = Constant.getSdkVersionName();
			Constant.accountType = Constant.getAccountType();
			Constant.isLoginCheckAuthenticate();
			Constant.isPayCheckAuthenticate();
			Constant.isShowSplash();
			isInit = true;
		}
	}
	/**
	 * Clears the per-login values and restores both active URLs from the base URLs, which drops
	 * any updateURL override. The base URLs keep the current setZiAn choice.
	 */
	public static void destroy(){
		orientation = default_orientation;
		DUOKU_TOKEN = null;
		DUOKU_ACCOUNT_NAME = null;
		Seda = null;
		updateDefaultURL();
	}
	
	public static final String CONSTANT_CLASS = "com.baidu.game.publish.Constant";
	public static final String BUILD_CONFIG_CLASS = "com.baidu.game.publish.BuildConfig";
	
	private Constant(){
		
	}
	
	public static volatile String defaultPassportUrl = "https://sdk-api.example/union/game/call";
	public static volatile String bdPlatformAnalyticsUrl = "https://sdk-api.example/data/game/call";
	public static volatile String payUrl = "https://sdk-api.example/cash/game/call";

	/**
	 * These are the active URLs; they stay null until the static block below copies the base URLs
	 * in at class load.
	 */
	public static volatile String BDPLATFORM_PASSPORT_URL = null;
	public static volatile String BDPLATFORM_PAY_URL = null;

	static{
		updateDefaultURL();
	}
	
	public static void updateDefaultURL(){
		BDPLATFORM_PASSPORT_URL = defaultPassportUrl;
		BDPLATFORM_PAY_URL = payUrl;
	}
	
	/**
	 * Overrides only the passport URL, and only until the next updateDefaultURL.
	 */
	public static void updateURL(String url){
		BDPLATFORM_PASSPORT_URL = url;		
	}
	
	public static void updatePayURL(boolean isTestUrl){
		if(!isTestUrl){
			BDPLATFORM_PAY_URL = payUrl;
		} else {
			BDPLATFORM_PAY_URL = payUrl;
		}
	}

	public static boolean isLoginCheckAuthenticate() {
		if(!isInit){
			try {
				Class constantClass = Class.forName(CONSTANT_CLASS);
				Field field = constantClass.getDeclaredField("IS_LOGIN_CHECK_AUTHENTICATE");
			    // For a static field the object passed to getBoolean is ignored, so passing the
			    // Field itself works. A missing class or field returns false and leaves the cache
			    // null, which reads as false after init.
			    boolean boolValue = field.getBoolean(field);
			    isLoginCheckAuthenticate = boolValue ? "1" : "0";
			    return boolValue;
			} catch (Exception e) {
			    e.printStackTrace();
			}
			return false;
		} else {
			return "1".equals(isLoginCheckAuthenticate);
		}
	}
	
	public static boolean isPayCheckAuthenticate() {
		if(!isInit){
			try {
				Class constantClass = Class.forName(CONSTANT_CLASS);
				Field filed = constantClass.getDeclaredField("IS_PAY_CHECK_AUTHENTICATE");
			    boolean boolValue = filed.getBoolean(filed);
			    isPayCheckAuthenticate = boolValue ? "1" : "0";
			    return boolValue;
			} catch (Exception e) {
			    e.printStackTrace();
			}
			return false;
		}else {
			return "1".equals(isPayCheckAuthenticate);
		}
	}
	
	
	public static String getSdkVersionName() {
		if(!isInit){
			try {
				Class constantClass = Class.forName(BUILD_CONFIG_CLASS);
			    Field field = constantClass.getDeclaredField("VERSION_NAME");
			    return (String) field.get(field);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "1.0.0";
		} else {
			return sdkVersionName;
		}
	}
	
	public static boolean isShowSplash() {
		if(!isInit){
			try {
				Class constantClass = Class.forName(CONSTANT_CLASS);
				Field field = constantClass.getDeclaredField("IS_SHOW_SPLASH");
			    boolean boolValue = field.getBoolean(field);
			    isShowSplash = boolValue ? "1" : "0";
			    return boolValue;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}else{
			// After init, the splash needs both the build flag and SdkConstantSetting's own flag.
			return "1".equals(isShowSplash) && SdkConstantSetting.getInstance().isShowSplash();
		}
	}
	
	/**
	 * accountType 0 means not yet resolved. A reflected ACCOUNT_TYPE of 0 is stored as -1 so the
	 * lookup is not repeated; for example, 0 becomes -1 and 7 stays 7. A reflection failure leaves
	 * 0, so the next call tries again.
	 */
	public static int getAccountType() {
		 
		if(accountType == 0) {
			try {
				 
				Class constantClass = Class.forName(CONSTANT_CLASS);
				Field field = constantClass.getDeclaredField("ACCOUNT_TYPE");
				int key = field.getInt(field);
				 if(key != 0) {
					 accountType = key; 
				 }else{
					 accountType = -1;
				 }
				 Logger.info("当前业务线-> "+accountType);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}
		return accountType ;
	}
	/**
	 * Replaces all three base URLs, then refreshes the active ones. bdPlatformAnalyticsUrl has no
	 * active copy and is read directly.
	 */
	public static void setZiAn(boolean isZian){
		if(isZian) {
			defaultPassportUrl = "https://overseas-api.example/union/game/call";
			bdPlatformAnalyticsUrl = "https://overseas-api.example/data/game/call";
			payUrl = "https://overseas-api.example/cash/game/call";
			updateDefaultURL();
		} else {
			defaultPassportUrl = "https://sdk-api.example/union/game/call";
			bdPlatformAnalyticsUrl = "https://sdk-api.example/data/game/call";
			payUrl = "https://sdk-api.example/cash/game/call";
			updateDefaultURL();
		}
	}
	

}
