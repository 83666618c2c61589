/*
 * Hosts an H5 page in a WebView inside a float panel and hands the page a JavaScript bridge into
 * SDK functions: account state, payment, real-name results, toasts, dialogs, app launching and
 * download-and-install of packages. The constructor registers a download-complete receiver that
 * onDestroy later unregisters. bindData must run next: it inflates the landscape or portrait
 * layout, wires the header, error and loading views, configures the WebView and loads the referer
 * URL. Bridge calls that change views mostly go through the shared handler (messages 0, 1 and 2)
 * or Scheduler.post. Download enqueueing and completion handling share state only through the
 * "download_id_list" SharedPreferences entries.
 */
package com.baidu.game.publish.base.operation.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.game.publish.base.BDErrorCode;
import com.baidu.game.publish.base.BDGameSdk;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.PlatformMarker;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.account.LoginService;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.authenticate.data.AuthenticateResult;
import com.baidu.game.publish.base.net.session.crypto.AesStringCipher;
import com.baidu.game.publish.base.operation.BDProCallbackListener;
import com.baidu.game.publish.base.operation.OPlatform;
import com.baidu.game.publish.base.operation.OperationConfig;
import com.baidu.game.publish.base.operation.OperationManager;
import com.baidu.game.publish.base.widget.ProgressDialog;
import com.baidu.game.publish.base.operation.json.JsonBuilderHolder;
import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.utils.AppStateUtils;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.Scheduler;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示H5的游戏悬浮窗
 * 
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class BDFloatWebView extends BaseOperationView {

	// Host activity used for resources, intents and receiver registration; the two-argument
	// JSBridge constructor can replace it.
	Activity activity;
	private static final String TAG = BDFloatWebView.class.getSimpleName();

	private Button retryButton;
	private ImageView closeButton;
	private ImageView backButton;
	private LinearLayout headerLayout;
	TextView titleView;
	WebView webView;

	// URL reported by the page through onNetError; the retry button reloads it.
	String lastFailedUrl = null;
	// Set when the page reports a network error, and cleared by retry; while true,
	// onProgressChanged will not make the WebView visible again.
	boolean netError = false;
	View netErrorView = null;
	private LayoutInflater inflater;
	private ProgressDialog progressDialog = null;
	private View progressView = null;
	private TextView progressTitle = null;
	// User-info JSON, AES-encrypted once in bindData, and handed to the page by
	// getPublicParameter.
	private String publicParams;
	private Toast toast;
	private View toastView;
	private TextView toastText;
	private View loadingView;
	// Name of the JavaScript callback passed to uploadImage, stored on each call.
	private String uploadExtra;

	// Closing finishes the host activity obtained from OperationManager, not the activity field;
	// any exception on the way is printed and swallowed.
	private OnClickListener closeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				Activity activity = OperationManager.getInstance().getHost().getActivity();
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private OnClickListener backClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			goBackOrClose();
		}
	};

	// Main-thread switch for view changes that the bridge asks for: 1 and 0 come from
	// showBackButton, and 2 comes from onNetError. On error it clears the WebView cache and swaps
	// the WebView for the error view.
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {// 显示back标志
				if (backButton != null) {
					backButton.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 0) {// 隐藏back标志
				if (backButton != null) {
					backButton.setVisibility(View.INVISIBLE);
				}
			} else if (msg.what == 2) {// webview加载出错
				if (webView != null) {
					webView.clearCache(true);
					webView.setVisibility(View.GONE);
				}
				if (netErrorView != null) {
					if (netErrorView.getVisibility() != View.VISIBLE) {
						netErrorView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};
	// URL passed to bindData; it is both the first page loaded and the value of its Referer
	// header.
	private String referer;
	// Visible window height in pixels from the last layout pass that counted as a change; 0 means
	// nothing has been recorded yet.
	private int lastKeyboardHeight;
	// Chosen in bindData; it picks the layout and the height threshold and dimension set used when
	// the keyboard shows.
	private boolean landscape = true;

	// Registers the download receiver at once, so each instance needs onDestroy to unregister it.
	public BDFloatWebView(Activity ctx) {
		super(ctx);
		this.activity = ctx;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		registerDownloadReceiver();
	}

	// Scans every installed package and returns true on the first name that matches either QQ
	// package, ignoring case; false when the list is null or has no match.
	public static boolean isQqInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		// 获取所有已安装程序的包信息
		List<PackageInfo> installedPackages = pm.getInstalledPackages(0);
		if (installedPackages != null) {
			for (int i = 0; i < installedPackages.size(); i++) {
				// 根据包信息来获取包名，然后跟我们要匹配的包名去匹配
				String appPackageName = installedPackages.get(i).packageName;
				if (appPackageName.equalsIgnoreCase("com.tencent.qqlite") || appPackageName.equalsIgnoreCase("com.tencent.mobileqq")) {
					return true;
				}
			}
		}
		return false;
	}

	// Accepts a String URL or null; with null or an empty string nothing is loaded, though all
	// views and the bridge are still set up.
	@SuppressLint("NewApi")
	@Override
	public void bindData(Object data) {
		if (data != null) {
			referer = (String) data;
		}

		// Builds the public parameters once per bind; the page later reads this encrypted string
		// through getPublicParameter.
		publicParams = JsonBuilderHolder.getJsonBuilder().buildUserInfoJson();
		publicParams = AesStringCipher.encryptString(publicParams);

		//添加键盘的监听器
		if (OperationManager.getInstance().isLandscape() && OperationConfig.landscapeFlag == 1) {
			landscape = true;
			rootView = (ViewGroup) View.inflate(activity, ResourceUtils.getLayoutId(activity, "bdp_floatview_landscape_h5"), null);
		}else {
			landscape = false;
			rootView = (ViewGroup) View.inflate(activity, ResourceUtils.getLayoutId(activity, "bdp_floatview_h5"), null);
		}
		// Treats a change of more than 200 px in visible height as the keyboard opening or
		// closing, and moves the header's top margin to match. Changes of 200 px or less are
		// ignored and do not update the stored height.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				//计算出可视区域的height
				Rect rect = new Rect();
				rootView.getWindowVisibleDisplayFrame(rect);
				// The first pass only records a baseline. Example, portrait: 1800 recorded,
				// keyboard shows and the height becomes 900; the drop of 900 is over 200 and 900
				// is under 1000, so the keyboard margin is applied and 900 is stored.
				int currentHeight = rect.height();
				//首次记录高度
				if(lastKeyboardHeight == 0) {
					lastKeyboardHeight = currentHeight;
					return;
				}
				if(lastKeyboardHeight == currentHeight) {
					//高度没变化
					return;
				}
				// A drop counts only past 200 px. The margin moves only when the new height is
				// under 600 in landscape or under 1000 in portrait; otherwise just the height is
				// stored.
				if((lastKeyboardHeight - currentHeight) > 200) {
					//高度变小了，就设置位置向上移动
					if ((landscape && currentHeight < 600) || (!landscape && currentHeight < 1000)) {
						try {
							LinearLayout headerView = (LinearLayout)BDFloatWebView.this.rootView.findViewById(ResourceUtils.getId(BDFloatWebView.this.activity, "bd_layout_prefecture_header"));
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)headerView.getLayoutParams();
							params.topMargin = (int) (landscape ?
									activity.getResources().getDimension(ResourceUtils.getDimenId(activity, "bd_op_land_margin_keyboard_top"))
									: activity.getResources().getDimension(ResourceUtils.getDimenId(activity, "bd_op_portrait_keyboard_top")));
							headerView.setLayoutParams(params);
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
					}
					// Storing the new height here lets the later rise (900 back to 1800 in the
					// example) be measured against the keyboard-open height.
					lastKeyboardHeight = currentHeight;
				}else {
					// A rise of more than 200 px puts back the normal top-margin dimension for the
					// orientation and stores the new height.
					if ((currentHeight - lastKeyboardHeight) > 200) {
						//高度增加了，则要回去最初时候的高度
						try {
							LinearLayout headerView = (LinearLayout)BDFloatWebView.this.rootView.findViewById(ResourceUtils.getId(BDFloatWebView.this.activity, "bd_layout_prefecture_header"));
							LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)headerView.getLayoutParams();
							params.topMargin = (int) (landscape ?
									activity.getResources().getDimension(ResourceUtils.getDimenId(activity, "bd_op_land_margin_top"))
									: activity.getResources().getDimension(ResourceUtils.getDimenId(activity, "bd_op_portrait_top")));
							headerView.setLayoutParams(params);
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
						lastKeyboardHeight = currentHeight;
					}
				}
			}
		});

		// Header, title, close and back views are looked up inside the layout inflated above, so
		// the layout must be chosen first.
		headerLayout = findView(ResourceUtils.getId(activity, "bd_layout_prefecture_header"));
		titleView = (TextView) headerLayout.findViewById(ResourceUtils.getId(activity, "bd_tv_title"));
		titleView.setText(getStringByName("bdp_float_view_title"));
		closeButton = (ImageView) headerLayout.findViewById(ResourceUtils.getId(activity, "bd_web_iv_close"));
		closeButton.setOnClickListener(closeClickListener);

		backButton = (ImageView) headerLayout.findViewById(ResourceUtils.getId(activity, "bd_iv_web_back"));

		backButton.setOnClickListener(backClickListener);

		loadingView = findView(ResourceUtils.getId(activity, "float_web_view_loading"));

		// The progress and toast views are inflated without a parent; showProgressView and
		// showToast later attach them to a dialog and a Toast.
		progressView = inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_common_progress_small"), null);
		progressTitle = (TextView) progressView.findViewById(ResourceUtils.getId(activity, "tv_progress_small_title"));

		toastView = inflater.inflate(ResourceUtils.getLayoutId(activity, "bdp_floatview_custom_toast"), null);
		toastText = (TextView) toastView.findViewById(ResourceUtils.getId(activity, "textView"));

		// 初始化网络出错界面
		netErrorView = findView(ResourceUtils.getId(activity, "bd_layout_net_error"));
		retryButton = findView(ResourceUtils.getId(activity, "bd_btn_retry"));
		// Retry hides the error view and clears netError before reloading, so the next load that
		// reaches 100 can show the WebView again.
		retryButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				netErrorView.setVisibility(View.GONE);
				netError = false;
				if (lastFailedUrl != null) {
					webView.loadUrl(lastFailedUrl);
				}

			}
		});

		webView = findView(ResourceUtils.getId(activity, "float_web_view"));


		// JavaScript and DOM storage are needed by the page and by the bridge added below.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// A fixed 100% text zoom keeps page text independent of the system font-size setting.
		webSettings.setTextZoom(100);

		String defaultUserAgent = webSettings.getUserAgentString();

		// Appends " BaiduMgame/<SDK version>" to the default user agent, so the server can tell
		// requests come from this SDK.
		StringBuffer sb = new StringBuffer(defaultUserAgent);
		sb.append(" BaiduMgame/" + Constant.sdkVersionName);
		webSettings.setUserAgentString(sb.toString());
		defaultUserAgent = webSettings.getUserAgentString();


		// Pages call these methods through the global JavaScript object named
		// "BaiduMobileGameJsBridge".
		JSBridge bridge = new JSBridge();
		webView.addJavascriptInterface(bridge, "BaiduMobileGameJsBridge");

		// Downloads started by the page go to DownloadManager instead of the browser.
		webView.setDownloadListener(new DownloadStartListener());
		// 设置滚动条不可见
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		// Gray mode adds a "Gray: 1" header next to Referer on this first load only; any exception
		// from loading is printed and skipped.
		if (!TextUtils.isEmpty(referer)) {
			try {
				Map<String, String> extraHeaders = new HashMap<String, String>();
				extraHeaders.put("Referer", referer);
				if (SdkConstantSetting.getInstance().isGrayMode()) {
					extraHeaders.put("Gray", "1");
				}
				webView.loadUrl(referer, extraHeaders);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Uses the page's title when it arrives, and controls the loading view and WebView
		// visibility from load progress.
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if (title != null) {
					titleView.setText(title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The loading view hides once progress passes 85; for example, at 90 the spinner
				// is gone but the WebView keeps its visibility until 100.
				if (progress > 85) {
					if (loadingView != null && loadingView.getVisibility() != View.GONE) {
						loadingView.setVisibility(View.GONE);
					}
				}
				// At 100 the WebView is made visible unless an error reported through onNetError
				// is still pending.
				if (progress == 100) {
					if (webView != null && webView.getVisibility() != View.VISIBLE) {
						if (!netError) {
							webView.setVisibility(View.VISIBLE);
						}
					}
				}
			}

		});

		// Page navigation and load events go to FloatWebViewClient, which gets this view.
		webView.setWebViewClient(new FloatWebViewClient(this));
	}

	@Override
	protected void init() {
	}

	// Steps back in WebView history when it can; on the first page it fires the close button,
	// which finishes the host activity.
	public void goBackOrClose() {
		if (webView != null) {
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				closeButton.performClick();
			}

		}
	}

	// Looks up a static method named methodName that takes a Context and calls it with the
	// activity. Each reflection failure is only printed, so an absent class or method does
	// nothing.
	private void invokeSdkMethod(String methodName) {
		try {
			Class<?> clazz = Class.forName("com.baidu.game.publish.BDGameSDK");
			Method method = clazz.getDeclaredMethod(methodName, Context.class);
			method.invoke(null, activity);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	// Downloads as an APK and stores the download id for DownloadCompleteReceiver. If a file of
	// the same derived name already exists, it opens the installer at once.
	@SuppressLint("NewApi")
	private class DownloadStartListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			if (activity == null || url == null) {
				return;
			}

			try {
				DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
				Uri uri = Uri.parse(url);
				Request request = new Request(uri);
				// Limits the download to mobile data and Wi-Fi; on API 11 and above a notification
				// is shown.
				request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
					request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				}
				// The MIME type is always the APK type, whatever the server reported in mimetype.
				request.setMimeType("application/vnd.android.package-archive");
				request.allowScanningByMediaScanner();
				request.setVisibleInDownloadsUi(true);

				// The download directory is created first, so the existence check below and the
				// later install lookup use a real path.
				File apkDir = new File(AppStateUtils.downloadPath);
				if (!apkDir.exists() || !apkDir.isDirectory()) {
					apkDir.mkdirs();
				}
				String fileName = null;
				String apkUrl = null;
				int slashIndex = 0;
				int apkIndex = url.lastIndexOf("apk");
				if (apkIndex != -1) {
					apkUrl = url.substring(0, apkIndex + 3);
					slashIndex = apkUrl.lastIndexOf('/');
				}

				// slashIndex starts at 0, not -1, so only an apkUrl with no '/' in it reaches the
				// else branch along with a null apkUrl.
				if (slashIndex != -1 && apkUrl != null) {
					if (apkIndex != -1 && apkIndex > slashIndex) {
						fileName = apkUrl.substring(slashIndex + 1, apkIndex + 3);
					} else {
						fileName = apkUrl.substring(slashIndex + 1);
					}
					if (fileName != null) {
						File apkFile = new File(AppStateUtils.downloadPath + fileName);
						// A file already at that path is handed to the installer, and nothing new
						// is enqueued.
						if (apkFile.exists()) {
							Intent installIntent = new Intent();
							installIntent.setAction(android.content.Intent.ACTION_VIEW);
							installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
							activity.startActivity(installIntent);
							return;
						}
						request.setDestinationInExternalPublicDir(AppStateUtils.downloadDir, fileName);
					}
				} else {
					// In this branch fileName stays null. The destination is the apkUrl itself, or
					// a name guessed from the URL, Content-Disposition and MIME type.
					request.setDestinationInExternalPublicDir(AppStateUtils.downloadDir,
							apkUrl != null ? apkUrl : URLUtil.guessFileName(url, contentDisposition, mimetype));
				}
				// Only one id is kept: each new download overwrites "download_id" and
				// "download_install", whose value is "<id>#<fileName>". When fileName was null,
				// the value reads "<id>#null".
				long downloadId = downloadManager.enqueue(request);
				SharedPreferences sp = activity.getSharedPreferences("download_id_list", Context.MODE_PRIVATE);
				sp.edit().putLong("download_id", downloadId).commit();
				StringBuffer sb = new StringBuffer();
				sb.append(downloadId);
				sb.append("#");
				sb.append(fileName);
				sp.edit().putString("download_install", sb.toString().trim()).commit();
			} catch (Exception e) {
				// Any failure while building or enqueueing the request ends the call quietly, with
				// no message to the page.
				return;
			}
		}

	}

	// Reacts to every DownloadManager completion, but acts only on the id this view stored last.
	// It opens the installer for the file found in downloadPath, or else for the file
	// DownloadManager reports.
	@SuppressLint("NewApi")
	public class DownloadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			SharedPreferences sp = context.getSharedPreferences("download_id_list", Context.MODE_PRIVATE);
			// A missing stored id reads as 0, and a missing intent id as -1, so those two defaults
			// never match each other.
			long downloadId = sp.getLong("download_id", 0);
			if (downloadId == completeDownloadId) {
				try {
					String downloadInstall = sp.getString("download_install", null);
					if (downloadInstall != null) {
						// Expects exactly "<id>#<fileName>"; any other shape skips the file lookup
						// and goes to the DownloadManager fallback.
						String[] idAndFileName = downloadInstall.split("#");
						if (idAndFileName != null && idAndFileName.length == 2) {
							String id = idAndFileName[0];
							String fileName = idAndFileName[1];
							if (fileName != null && id.equals(String.valueOf(downloadId))) {
								File apkFile = new File(AppStateUtils.downloadPath + fileName);
								if (apkFile.exists()) {
									Intent installIntent = new Intent();
									installIntent.setAction(android.content.Intent.ACTION_VIEW);
									installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
									activity.startActivity(installIntent);
									return;
								}
							}
						}

					}
					// 都不成功时，安装DownloadManager下载的文件
					DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
					// Reached when there is no stored entry, the file is not in downloadPath, or
					// the stored id differs. The installer then opens the URI DownloadManager
					// gives for the finished download.
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), "application/vnd.android.package-archive");
					// NEW_TASK is added because the context here comes from the broadcast and need
					// not be an Activity.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(install);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

			}

		}

	}

	// Kept so that unregisterDownloadReceiver can remove the same instance that
	// registerDownloadReceiver registered.
	DownloadCompleteReceiver downloadReceiver;

	// Registered on the activity, so it stays active until unregisterDownloadReceiver runs from
	// onDestroy.
	@SuppressLint("InlinedApi")
	private void registerDownloadReceiver() {
		if (activity != null) {
			this.downloadReceiver = new DownloadCompleteReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			activity.registerReceiver(downloadReceiver, filter);
		}

	}

	private void unregisterDownloadReceiver() {
		if (downloadReceiver != null && activity != null) {
			activity.unregisterReceiver(downloadReceiver);
		}
	}

	// Object exposed to page JavaScript. Its @JavascriptInterface methods run on the WebView's
	// bridge thread, not the UI thread, which is why several of them hand view work to handler or
	// Scheduler.post.
	public class JSBridge implements PlatformMarker {

		public JSBridge() {
		}

		/**
		 * Replaces the outer view's handler and activity, so every bridge call and view message
		 * after this uses the given ones.
		 */
		public JSBridge(Handler handler, Activity activity) {
			BDFloatWebView.this.handler = handler;
			BDFloatWebView.this.activity = activity;
		}

		/**
		 * Opens the given URL in FullWebViewActivity; openFullPortraitWebView does the same with
		 * the orientation flag set to true.
		 */
		@JavascriptInterface
		public void openFullWebView(String url) {
			FullWebViewActivity.start(activity, url);
		}

		@JavascriptInterface
		public void openFullPortraitWebView(String url) {
			FullWebViewActivity.startWithOrientation(activity, url, true);
		}

		@JavascriptInterface
		public String getSDKVersion() {
			return Constant.sdkVersionName;
		}

		@JavascriptInterface
		public boolean isGrayMode() {
			return SdkConstantSetting.getInstance().isGrayMode();
		}

		/**
		 * Records the URL first. Only URLs beginning with "http" set the error flag and send
		 * message 2, which hides the WebView and shows the retry view.
		 */
		@JavascriptInterface
		public void onNetError(String url) {
			lastFailedUrl = url;
			if (!lastFailedUrl.startsWith("http") && !lastFailedUrl.startsWith("https")) {
				return;
			}

			netError = true;
			handler.sendEmptyMessage(2);
		}

		@JavascriptInterface
		public void onTag(String event) {
			MtjAnalytics.getInstance(activity).trackEvent(event);
		}

		@JavascriptInterface
		public String getAccessToken() {
			return BDGameSdk.getInstance().getAccessToken();
		}

		/**
		 * Acts only when ResultCode is "0". It stores the result JSON, with the local
		 * realNameAuthVer added, under BaiduOauthID, then copies the auth type and any non-empty
		 * anti-addiction time onto the logged-in user. A missing key ends the call through the
		 * JSONException handler.
		 */
		@JavascriptInterface
		public void onRealNameAuthResult(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("ResultCode");
				if (code.equals("0")) {
					String baiduOauthID = jsonObject.getString("BaiduOauthID");
					jsonObject.put("realNameAuthVer", AppInfo.getAuthenticateVersion(activity));
					AppInfo.setAuthenticateState(activity, baiduOauthID, jsonObject.toString());

					AuthenticateResult authResultData = AuthenticateResult.parse(result);
					LoginUser loginUser = LoginService.getInstance().getLoginUser();
					if (loginUser != null) {
						loginUser.setRealNameAuthType(Integer.parseInt(authResultData.getIsRealNameAuth()));
						if (TextUtils.isEmpty(authResultData.getAntiAddictionTime())) {
							return;
						}
						loginUser.setAntiAddictionTime(Long.parseLong(authResultData.getAntiAddictionTime()));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		/**
		 * True sends message 1 (back button shown) and false sends message 0 (back button made
		 * invisible, still taking its space).
		 */
		@JavascriptInterface
		public void showBackButton(boolean isShow) {
			handler.sendEmptyMessage(isShow ? 1 : 0);
		}

		/**
		 * With QQ installed, opens a chat with the given QQ number through its URL scheme;
		 * otherwise shows the localized not-installed message through showToast.
		 */
		@JavascriptInterface
		public void openQQ(String qq) {
			if (isQqInstalled(activity)) {
				String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				activity.startActivity(intent);
			} else {
				String message = activity.getResources().getString(ResourceUtils.getStringId(activity, "bd_opertioan_no_qq"));
				showToast(message);
			}

		}

		@JavascriptInterface
		public void refreshUnReadMessage(int count) {
			OPlatform.refreshSuspendWindowMessage(count);
		}
		@SuppressLint("NewApi")
		@JavascriptInterface
		public void copy(String text) {
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
		}

		@JavascriptInterface
		public void dial(String number) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.DIAL");
			intent.setData(Uri.parse("tel:" + number));
			activity.startActivity(intent);
		}

		/**
		 * Returns true exactly when the package manager finds the package; NameNotFoundException
		 * means false.
		 */
		@JavascriptInterface
		public synchronized boolean isInstall(final String packageName) {
			PackageInfo info;
			try {
				info = activity.getPackageManager().getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				info = null;
			}
			if (info == null) {
				return false;
			}
			return true;
		}

		@JavascriptInterface
		public void startApp(String packageName) {
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent != null) {
				activity.startActivity(intent);
			}
		}

		/**
		 * Empty text is ignored. One Toast with the custom view is created on the first call and
		 * reused after, so each call only replaces the text and shows it centered for a short
		 * time.
		 */
		@JavascriptInterface
		public void showToast(String text) {
			if (TextUtils.isEmpty(text)) {
				return;
			}
			if (toast == null) {
				toast = new Toast(activity);
				toastText.setText(text);
				toast.setView(toastView);
			} else {
				toastText.setText(text);
			}
			// 设置Toast显示的时长
			toast.setDuration(Toast.LENGTH_SHORT);
			// 设置显示的位置（有居中、靠上和靠左等，也可设置自己的偏移量）
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}

		/**
		 * Finishes the host activity first, then reports a change-user event with EC_CHANGE_USER
		 * to the SDK callback.
		 */
		@JavascriptInterface
		public void changeAccount() {
			Activity activity = OperationManager.getInstance().getHost().getActivity();
			activity.finish();
			BDProCallbackListener.onSuspendWindowChangeUser(JsonBuilderHolder.getJsonBuilder().buildUserJson(BDErrorCode.EC_CHANGE_USER, null, null, null));
		}

		@JavascriptInterface
		public boolean hasBindPhoneNum() {
			try {
				return BDGameSdk.getInstance().isPhoneBound();
			} catch (Exception e) {
				return false;
			}
		}

		@JavascriptInterface
		public void closeFloatView() {
			Activity activity = OperationManager.getInstance().getHost().getActivity();
			activity.finish();
		}

		/**
		 * Creates the dialog on the first call with the shared progress view. Empty text leaves
		 * the previous title in place.
		 */
		@JavascriptInterface
		public void showProgressView(String text) {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setContentView(progressView);
			}
			if (progressTitle != null) {
				if (!TextUtils.isEmpty(text)) {
					progressTitle.setText(text);
				}
			}

			progressDialog.show();
		}

		/**
		 * Dismisses only while the activity is still running and the dialog is showing; errors
		 * from dismiss are ignored.
		 */
		@JavascriptInterface
		public void closeProgressView() {
			if (activity != null && !activity.isFinishing() && progressDialog != null) {
				if (progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}
		}

		/**
		 * Returns the encrypted parameters set in bindData; before that, it returns freshly built
		 * JSON without the AES step.
		 */
		@JavascriptInterface
		public String getPublicParameter() {
			if (publicParams != null) {
				return publicParams;
			}
			return JsonBuilderHolder.getJsonBuilder().buildUserInfoJson();
		}

		@JavascriptInterface
		public void sessionFailedCallBack() {
		}
		
		@JavascriptInterface
		public void h5GuideInstall() {
			onGuideInstall();
		}

		/**
		 * Empty text is ignored; the title change is handed to Scheduler.post instead of touching
		 * the view from the bridge thread.
		 */
		@JavascriptInterface
		public void setTitle(String text) {
			if (!TextUtils.isEmpty(text) && titleView != null) {
				Scheduler.post(() -> titleView.setText(text));
			}
		}

		@JavascriptInterface
		public boolean isHorizontalScreen() {
			return OperationManager.getInstance().isLandscape();
		}

		/**
		 * Keeps the page's callback name, then broadcasts the upload URL and parameter JSON
		 * through the OperationManager context for a receiver elsewhere to do the upload.
		 */
		@JavascriptInterface
		public synchronized void uploadImage(String url, String paramJson, String callbackMethod) {
			uploadExtra = callbackMethod; //保存js回调方法
			Intent intent = new Intent();
			intent.setAction("com.duoku.uploadimg");
			intent.putExtra("upload_url", url);
			intent.putExtra("json", paramJson);
			OperationManager.getInstance().getContext().sendBroadcast(intent);
		}

		/*********************************** 以下部分方法接口暂时无作用 ********************************************/
		@JavascriptInterface
		public synchronized void downloadGame(String downloadURL, String fileName, String iconURL, String msg, String gameID, String checkValue,
				String extraParams) {
		}

		/**
		 * A non-empty URL is opened with ACTION_VIEW, leaving the choice of handler to the system.
		 */
		@JavascriptInterface
		public synchronized void startH5Game(String url) {
			if (!TextUtils.isEmpty(url)) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		}

		@JavascriptInterface
		public synchronized void enterDownLoadManager() {
		}

		@JavascriptInterface
		public synchronized int getDownLoadNum() {
			return 0;
		}

		/**
		 * Builds an order with the amount in cents and ratio 1, pays through the SDK, then reports
		 * to the page. A non-numeric totalAmount throws inside the try and is only printed, so no
		 * payment starts.
		 */
		@JavascriptInterface
		public synchronized void pay(String orderSerial, String productName, String totalAmount, String extInfo, boolean isPurchaseBaiduGoods) {
			try {
				PayOrderInfo orderInfo = new PayOrderInfo();
				orderInfo.setCooperatorOrderSerial(orderSerial);
				orderInfo.setProductName(productName);
				orderInfo.setTotalPriceCent(Long.parseLong(totalAmount));// 金额单位为分
				orderInfo.setRatio(1);
				orderInfo.setExtInfo(extInfo);
				orderInfo.setCpUid(BDGameSdk.getInstance().getGameUserId());

				if (isPurchaseBaiduGoods) {
					orderInfo.isPurchaseBaiduGoods = "true";
				}

				BDGameSdk.getInstance().pay(activity, orderInfo, null, new ResultCallback<PayOrderInfo>() {

									@Override
									public void onCallback(int resultCode, String msg, PayOrderInfo orderInfo) {
										String toast = "";
										// Example: result -3001 shows the canceled text and then
										// runs androidPayCallback(-3001) in the page; 0 and -3002
										// add the SDK message to the success or failed text, and
										// any other code shows the unknown text.
										switch (resultCode) {
										case 0:
											toast = ResourceUtils.getString(activity, "bdp_pay_success") + msg;
											break;
										case -3002:
											toast = ResourceUtils.getString(activity, "bdp_pay_failed") + msg;
											break;
										case -3001:
											toast = ResourceUtils.getString(activity, "bdp_pay_canceled");
											break;
										default:
											toast = ResourceUtils.getString(activity, "bdp_pay_unknown");
											break;
										}
										Toast.makeText(activity, toast, Toast.LENGTH_LONG).show();
										// Each payment result is passed back to the page through
										// its global androidPayCallback function, whatever the
										// code.
										webView.loadUrl("javascript:androidPayCallback(" + resultCode + ")");
									}
								});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * A bound phone leads to the change-number flow, an unbound one to the bind flow; either
		 * way, the result code and message are shown in a long toast.
		 */
		@JavascriptInterface
		public synchronized void guestToFullMember() {
			Logger.logWithTag(TAG, "guestToFullMember");
			if (BDGameSdk.getInstance().isPhoneBound()) {
				BDGameSdk.getInstance().changeBindPhoneNum(activity, (code, msg, data) ->
						Toast.makeText(activity, "换绑手机号结果：" + code + msg, Toast.LENGTH_LONG).show());
			} else {
				BDGameSdk.getInstance().bindPhoneNum(activity, (code, msg, data) ->
						Toast.makeText(activity, "绑定手机号结果：" + code + msg, Toast.LENGTH_LONG).show());
			}
		}

		/**
		 * The password-change result is only logged on success; nothing is sent back to the page.
		 */
		@JavascriptInterface
		public synchronized void updatePassword() {
			BDGameSdk.getInstance().changePassword(activity, new ResultCallback<Void>() {

				@Override
				public void onCallback(int resultCode, String msg, Void extra) {
					if (resultCode == 0) {
						Logger.log("change password success!!");
					}
				}
			});
		}

		/**
		 * Returns false when the SDK has no platform user for the WebView's context.
		 */
		@JavascriptInterface
		public synchronized boolean isGuest() {
			BDPlatformUser platformUser = BDGameSdk.getInstance().getPlatformUser(webView.getContext());
			if (platformUser != null) {
				return platformUser.isGuest();
			}
			return false;
		}

		/**
		 * Each read* call runs invokeSdkMethod with its own method name through Scheduler.post, so
		 * the reflective call runs outside the bridge thread.
		 */
		@JavascriptInterface
		public void readAgreement() {
			Scheduler.post(() -> invokeSdkMethod("readAgreement"));
		}

		@JavascriptInterface
		public void readMinorAgreement() {
			Scheduler.post(() -> invokeSdkMethod("readMinorAgreement"));
		}

		@JavascriptInterface
		public void readService() {
			Scheduler.post(() -> invokeSdkMethod("readService"));
		}

		@JavascriptInterface
		public void readPrivacy() {
			Scheduler.post(() -> invokeSdkMethod("readPrivacy"));
		}
	}

	// Only drops the dialog reference without dismissing it, then unregisters the receiver
	// registered by the constructor.
	@Override
	public void onDestroy(){
		if(progressDialog != null){
			progressDialog = null;
		}
		unregisterDownloadReceiver();
	}

	// Pauses through the base class only once webView exists. A URL containing "certification"
	// marks the real-name page, and that branch also pauses through the base class and returns.
	@Override
	public void onPause() {
		if (webView != null) {
			if (!TextUtils.isEmpty(webView.getUrl()) && 
					webView.getUrl().contains("certification")) {
				//实名认证页面
				super.onPause();
				return;
			}
			super.onPause();
		}
	}

	/**
	 * H5页面请求引导安装时调用，可由子类重写。
	 */
	public void onGuideInstall(){
		//不做任何操作
	}

}
