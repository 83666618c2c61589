/*
 * Bridges a WebView page to the game SDK: once a JSBridge is added to a WebView, page JavaScript
 * can call its @JavascriptInterface methods to read SDK state, start payments, launch other apps
 * and close the host screen. mContext serves as the Context and, for payments, as an Activity, and
 * mWebView receives the payment result back as a JavaScript call. The static helper scans
 * installed packages for a chat client before a chat link is opened.
 */
package com.baidu.game.publish.base.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.game.publish.base.BDErrorCode;
import com.baidu.game.publish.base.BDGameSdk;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.PlatformMarker;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.authenticate.data.AuthenticateResult;
import com.baidu.game.publish.base.operation.BDProCallbackListener;
import com.baidu.game.publish.base.operation.OPlatform;
import com.baidu.game.publish.base.operation.OperationManager;
import com.baidu.game.publish.base.operation.json.JsonBuilderHolder;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewUtils {
	/**
	 * 判断手机里是否安装了QQ
	 * 
	 * @return true：已安装QQ； false：未安装
	 */
	public static boolean hasQqInstalled(Context context) {
		// Lists every installed package and matches either of two package names, ignoring case.
		PackageManager manager = context.getPackageManager();
		List<PackageInfo> pkgList = manager.getInstalledPackages(0);
		if (null != pkgList) {
			for (int i = 0; i < pkgList.size(); i++) {
				PackageInfo packageInfo = pkgList.get(i);
				String pkgName = packageInfo.packageName;
				if (pkgName.equalsIgnoreCase("com.tencent.qqlite")
						|| pkgName.equalsIgnoreCase("com.tencent.mobileqq"))
					return true;
			}
		}
		return false;
	}

	public static class JSBridge implements PlatformMarker{
		public Toast toast;
		public Context mContext;
		public WebView mWebView;

		/**
		 * Leaves mContext and mWebView null, so methods that use them need the two-argument
		 * constructor.
		 */
		public JSBridge(){

		}

		public JSBridge(WebView webView, Activity context){
			mContext = context;
			mWebView = webView;
		}

		@JavascriptInterface
		public void onNetError(String errorCode){
			
		}
		
		@JavascriptInterface
		public void onTag(String param){
			// The page's string is passed unchanged as the analytics event.
			MtjAnalytics.getInstance(mContext).trackEvent(param);
		}
		
		@JavascriptInterface
		public String getAccessToken() {
			// Hands the current SDK access token to page script.
			return BDGameSdk.getInstance().getAccessToken();
		}
		
		@JavascriptInterface
		public String getSDKVersion() {
			return Constant.sdkVersionName;
		}
		
		@JavascriptInterface
		public void onRealNameAuthResult(String result) {
			try {
				JSONObject json = new JSONObject(result);

				// Only a ResultCode of "0" is stored; a missing field throws JSONException, which
				// is printed and ignored.
				if (json.getString("ResultCode").equals("0")) {
					// 获取baiduUserid
					String baiduOauthID = json.getString("BaiduOauthID");
					// The authentication version is added to the stored copy, which is keyed by
					// the OAuth id.
					json.put("realNameAuthVer",
							AppInfo.getAuthenticateVersion(mContext));
					AppInfo.setAuthenticateState(mContext, baiduOauthID,
							json.toString());

					// The user fields are filled from the original result string, which lacks the
					// added version field; the anti-addiction time is set only when it is
					// non-empty.
					AuthenticateResult authResult = AuthenticateResult.parse(result);
					LoginUser user = LoginService.getInstance().getLoginUser();
					if(user != null){
						user.setRealNameAuthType(Integer.parseInt(authResult.getIsRealNameAuth()));
						if(!TextUtils.isEmpty(authResult.getAntiAddictionTime()))
							user.setAntiAddictionTime(Long.parseLong(authResult.getAntiAddictionTime()));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@JavascriptInterface
		public void showBackButton(boolean isVisible) {
			
		}
		
		/**
		 * 打开与指定QQ号的会话，未安装QQ时提示
		 */
		@JavascriptInterface
		public void openQQ(String qq) {
			// The id is appended to a chat URI; when neither client is installed, a localized
			// message is shown as a toast instead.
			if (WebviewUtils.hasQqInstalled(mContext)) {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				mContext.startActivity(intent);
			} else {
				String message = mContext.getResources()
						.getString(ResourceUtils.getStringId(mContext,"bd_opertioan_no_qq"));
				showToast(message);
			}
		}
		
		/**
		 * 刷新未读消息红点
		 * 
		 */
		@JavascriptInterface
		public void refreshUnReadMessage(int newNoReadMsgCount) {
			// Passes the count on to the floating window's unread indicator.
			OPlatform.refreshSuspendWindowMessage(newNoReadMsgCount);
		}
		
		@SuppressLint("NewApi")
		@JavascriptInterface
		public void copy(String qq) {
			ClipboardManager clipboard = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// Copies the text to the clipboard under the label "text".
			ClipData clip = ClipData.newPlainText("text", qq);
			clipboard.setPrimaryClip(clip);
		}
		
		/**
		 * 打开拨号界面
		 */
		@JavascriptInterface
		public void dial(String phone) {
			Intent intent = new Intent();
			// ACTION_DIAL only fills in the dialer; the user still places the call.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone));
			mContext.startActivity(intent);
		}
		
		/**
		 * synchronized serializes calls on this bridge, which page JavaScript can make from a
		 * thread other than the UI thread.
		 */
		@JavascriptInterface
		public synchronized boolean isInstall(String packageName) {
			PackageInfo packageInfo;
			try {
				// getPackageInfo throws for an absent package, and any exception here gives false.
				packageInfo = mContext.getPackageManager().getPackageInfo(
						packageName, 0);
			} catch (Exception e) {
				packageInfo = null;
			}

			return packageInfo != null;
		}
		
		@JavascriptInterface
		public void startApp(String packageName) {
			// The launch intent is null when the package is missing or has no launcher entry, and
			// then nothing happens.
			Intent appIntent = mContext.getPackageManager()
					.getLaunchIntentForPackage(packageName);
			if (appIntent != null) {
				mContext.startActivity(appIntent);
			}
		}
		
		@JavascriptInterface
		public void showToast(String msg) {
			// Null or empty text shows nothing.
			if (TextUtils.isEmpty(msg)) {
				return;
			}
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG)
					.show();
		}
		
		/**
		 * 切换账号
		 * 
		 */
		@JavascriptInterface
		public void changeAccount() {
			// The host activity is finished before the change-user result is sent through the
			// callback listener with EC_CHANGE_USER.
			OperationManager.getInstance()
					.getHost().getActivity().finish();

			BDProCallbackListener.onSuspendWindowChangeUser(JsonBuilderHolder.getJsonBuilder()
					.buildUserJson(BDErrorCode.EC_CHANGE_USER, null, null, null));
		}
		
		/**
		 * 是否绑定过手机号
		 * 
		 */
		@JavascriptInterface
		public boolean hasBindPhoneNum() {
			boolean res = false;
			try {
				// Any exception from the SDK is treated as not bound.
				res = BDGameSdk.getInstance().isPhoneBound();
			} catch (Exception e) {
			}
			return res;
		}
		
		/**
		 * 关闭窗口
		 * 
		 */
		@JavascriptInterface
		public void closeFloatView() {
			// Finishes the host activity.
			OperationManager.getInstance()
					.getHost().getActivity().finish();
		}
		
		@JavascriptInterface
		public void setTitle(String title) {
		}
		
		@JavascriptInterface
		public void showProgressView(String msg) {

		}
		
		@JavascriptInterface
		public void closeProgressView() {

		}
		
		@JavascriptInterface
		public void sessionFailedCallBack() {

		}
		
		@JavascriptInterface
		public String getPublicParameter() {
			return null;
		}
		
		@JavascriptInterface
		public boolean isGrayMode() {
			// Reports the SDK's gray-mode setting to the page.
			return SdkConstantSetting.getInstance().isGrayMode();
		}
		
		/**
		 * 获取窗口方向
		 * 
		 * @return true：横向窗口
		 */
		@JavascriptInterface
		public boolean isHorizontalScreen() {
			// true means landscape, as reported by OperationManager.
			return OperationManager.getInstance().isLandscape();
		}

		@JavascriptInterface
		public synchronized void uploadImage(String username,
				String filePer, String fileName) {
			
		}
		
		@JavascriptInterface
		public synchronized void startH5Game(String url) {
			// A non-empty URL opens in whichever app handles ACTION_VIEW for it.
			if (!TextUtils.isEmpty(url)) {
				Uri webviewUrl = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, webviewUrl);
				mContext.startActivity(intent);
			}
		}
		
		@JavascriptInterface
		public synchronized void downloadGame(String gameUrl,
				String gameName, String gameIconUrl, String gamePackageName,
				String gameVersion, String fileSize, String fileMd5) {
			
		}
		
		@JavascriptInterface
		public synchronized void enterDownLoadManager() {
			
		}
		
		@JavascriptInterface
		public synchronized int getDownLoadNum() {
			int num = 0;
			return num;
		}
		
		/**
		 * JS支付接口
		 * 
		 * @param cooperatorOrder
		 *            外部订单号
		 * @param productName
		 *            商品名称
		 * @param totalPriceCent
		 *            商品总价格
		 * @param ext
		 *            扩展信息
		 * @param purchaseBaiduGoods
		 *            是否购买百度商品
		 */
		@JavascriptInterface
		 public synchronized void pay(String cooperatorOrder,
		 String productName, String totalPriceCent, String ext,
		 boolean purchaseBaiduGoods) {
		 try {
		 // Values arrive as strings; a non-numeric price makes Long.parseLong throw, the outer
		 // catch prints it, and neither a payment nor a page callback happens.
		 PayOrderInfo orderInfo = new PayOrderInfo();
		 orderInfo.setCooperatorOrderSerial(cooperatorOrder);
		 orderInfo.setProductName(productName);
		 orderInfo.setTotalPriceCent(Long.parseLong(totalPriceCent));
		 // The ratio is fixed at 1, and the game user id comes from the SDK, not the page.
		 orderInfo.setRatio(1);
		 orderInfo.setExtInfo(ext);
		 orderInfo.setCpUid(BDGameSdk.getInstance().getGameUserId());
		 if(purchaseBaiduGoods){
			 // The flag is stored as the string "true" and left unset otherwise.
			 orderInfo.isPurchaseBaiduGoods = "true";
		 }
		 // The cast to Activity holds when the bridge was built with the two-argument constructor.
		 Activity activity = (Activity)mContext;
		 BDGameSdk.getInstance().pay(activity, orderInfo, null,
		 new ResultCallback<PayOrderInfo>() {
		
		 @Override
		 public void onCallback(int resultCode, String resultDesc,
		 PayOrderInfo callbackData) {
		 String msg = "";
		
		 // Each result code picks a toast text; any other code reports that the order was
		 // submitted with an unknown result.
		 switch (resultCode) {
		 case ResultCode.PAY_CANCEL:
		 msg = "取消支付";
		 break;
		
		 case ResultCode.PAY_SUCCESS:
		 msg = "支付成功:" + resultDesc;
		 break;
		
		 case ResultCode.PAY_FAIL:
		 msg = "支付失败：" + resultDesc;
		 break;
		
		 default:
		 msg = "订单已经提交，支付结果未知";
		 break;
		 }
		
		 Toast toast = Toast.makeText(mContext, msg,
		 Toast.LENGTH_LONG);
		 toast.show();
		
		 // The page gets the raw code, e.g. a result code of 2 runs the script
		 // javascript:androidPayCallback(2).
		 mWebView.loadUrl("javascript:androidPayCallback(" + resultCode + ")");
		 }
		
		 });
		
		 } catch (Exception e) {
		  e.printStackTrace();
		  }
		 }
	}
}
