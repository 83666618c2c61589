/*
 * Full-screen translucent activity that hosts a WebView for a URL built by UrlBuilder, with close
 * and back buttons and a network error layout with retry. Page JavaScript reaches the app through
 * the JSBridge object. The bridge calls that change views send handler messages 0, 1 and 2 to the
 * main thread. FullWebViewClient and TimeoutRunnable write errorUrl, hasError, webView and
 * netErrorLayout directly, so those fields are package-visible. While hasError is set, the WebView
 * stays hidden until a retry clears it.
 */
package com.baidu.game.publish.base.operation.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.publish.base.BDGameSdk;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.PlatformMarker;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.utils.ActivityUtils;
import com.baidu.game.publish.base.utils.DeviceInfo;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.UrlBuilder;
import com.baidu.game.publish.base.utils.WindowHelper;
import com.baidu.game.publish.base.widget.BaseActivity;

@SuppressLint("NewApi")
public class FullWebViewActivity extends BaseActivity implements View.OnClickListener {

	private String url = null;
	String errorUrl = null;// 错误页面网址
	View netErrorLayout = null;// 错误页面布局
	private Button retryButton;
	private ImageView closeButton;
	private ImageView backButton;
	WebView webView;
	private LayoutInflater inflater;
	Activity activity;
	boolean hasError = false;// 是否发生错误
	private View loadingView;
	private View toastView;

	/**
	 * Opens the page without requesting a portrait lock.
	 */
	public static void start(Context context, String url) {
		startWithOrientation(context, url, false);
	}

	public static void startWithOrientation(Context context, String url, boolean isPortrait) {
		Intent intent = new Intent(context, FullWebViewActivity.class);
		if (url != null) {
			// A null url adds no URL extra, so onCreate leaves url null and that null reaches
			// loadUrl.
			intent.putExtra("URL", UrlBuilder.build(context, url));
		}
		intent.putExtra("PORTRAIT", isPortrait);// 判断浮窗横竖
		// Needed because the context may not be an Activity; the page opens in a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String extraUrl = getIntent().getStringExtra("URL");
		// A missing or empty extra keeps url null.
		if (!TextUtils.isEmpty(extraUrl)) {
			url = extraUrl;
		}

        // Portrait is locked only when requested, and on Android 8.0 only if the window is neither
        // translucent nor floating.
        if (getIntent().getBooleanExtra("PORTRAIT", false)) {
            // 8.0 上透明或浮动的 Activity 不设置方向
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !ActivityUtils.isTranslucentOrFloating(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
		// On API 16 to 20 only the status bar is hidden. From API 21 on, the navigation bar is
		// hidden too, with sticky immersive mode and content laid out behind the bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			int uiFlag;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				uiFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			} else {
				uiFlag = View.SYSTEM_UI_FLAG_FULLSCREEN;
			}
			getWindow().getDecorView().setSystemUiVisibility(uiFlag);
		}
		getWindow().setBackgroundDrawableResource(
				ResourceUtils.getDrawableId(getBaseContext(), "bdp_transparent"));
		this.setContentView(ResourceUtils
				.getLayoutId(getBaseContext(), "bdp_full_webview"));
		
		WindowHelper.setup(this);

		inflater = LayoutInflater.from(this);

		activity = this;

		// initViews runs after setContentView and after activity and inflater are assigned, since
		// it looks up views and uses both fields.
		initViews();

	}

        @Override
    public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
        DeviceInfo.getScreenOrientation(getBaseContext());
                }

	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			finish();
		} else if (v == backButton) {
			// Back walks the WebView history first and closes the activity only when there is
			// nothing to go back to.
			if (!webView.canGoBack()) {
				// 不能回退，退出Activity
				finish();
			} else {
				webView.goBack();
			}
		}

	}



	private void initViews() {
		closeButton = (ImageView) findViewById(ResourceUtils.getViewId(this,
				"bd_web_iv_close"));
		backButton = (ImageView) findViewById(ResourceUtils.getViewId(this,
				"bd_iv_web_back"));
		loadingView = findViewById(ResourceUtils.getViewId(activity,
				"float_web_view_loading"));
		toastView = inflater.inflate(
				ResourceUtils.getLayoutId(this, "bdp_floatview_custom_toast"), null);
		TextView tv = (TextView) toastView.findViewById(ResourceUtils.getViewId(this,
				"textView"));
		netErrorLayout = findViewById(ResourceUtils.getViewId(this,
				"bd_layout_net_error"));
		retryButton = (Button) findViewById(ResourceUtils.getViewId(this,
				"bd_btn_retry"));
		// Retry hides the error layout, clears hasError and reloads the failing URL. The WebView
		// reappears through onProgressChanged once progress reaches 100.
		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				netErrorLayout.setVisibility(View.GONE);
				hasError = false;
				if (errorUrl != null) {
					webView.loadUrl(errorUrl);
				}
			}
		});
		webView = (WebView) this.findViewById(ResourceUtils.getViewId(this,
				"float_web_view"));
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the page to call the bridge object registered below.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setTextZoom(100); // to force the web view don't change font size when user system font size  is big
		JSBridge jsBridge = new JSBridge(); 
		webView.addJavascriptInterface(jsBridge, "BaiduMobileGameJsBridge"); //暴露给JS的对象名称

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			public void onProgressChanged(WebView view, int newProgress) {

				// The loading view is hidden once progress passes 85, for example at 86, before
				// the page is fully loaded.
				if (newProgress > 85 && loadingView != null
						&& loadingView.getVisibility() != View.GONE) {
					loadingView.setVisibility(View.GONE);
				}
				// The WebView is shown only at 100 and only while no error is flagged, so a failed
				// page stays covered by the error layout.
				if (newProgress == 100 && webView != null
						&& webView.getVisibility() != View.VISIBLE
						&& !hasError) {
					webView.setVisibility(View.VISIBLE);
				}
			}

		});
		webView.setWebViewClient(new FullWebViewClient(this));

		closeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// Loaded after the clients and bridge are set, so the first page already uses them.
		webView.loadUrl(url);

		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Zero animation ids make the activity appear with no transition.
		overridePendingTransition(0, 0);

	}


	/**
	 * Runs on the main thread, where bridge calls post their view changes: message 1 shows the
	 * back button, 0 hides it, and 2 clears the cache, hides the WebView and shows the error
	 * layout.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			} else if (msg.what == 0 && backButton != null) {
				backButton.setVisibility(View.INVISIBLE);
			} else if (msg.what == 2) {
				if (webView != null) {
					webView.clearCache(true);
					webView.setVisibility(View.GONE);
				}
				if (netErrorLayout != null
						&& netErrorLayout.getVisibility() != View.VISIBLE) {
					netErrorLayout.setVisibility(View.VISIBLE);
				}
			}
		}

	};
	@Override
	public ViewControllerManager getViewControllerManager() {
		return null;
	}

	/**
	 * Registered on the WebView under the bridge name; only methods marked JavascriptInterface can
	 * be called from page script.
	 */
	public class JSBridge implements PlatformMarker {
		@JavascriptInterface
		public String getSDKVersion() {
			return Constant.sdkVersionName;
		}
		
		@JavascriptInterface
		public boolean isGrayMode() {
			return SdkConstantSetting.getInstance().isGrayMode();
		}

		@JavascriptInterface
		public void onNetError(String url) {
			errorUrl = url;
			// Only URLs starting with http raise the error view; any other URL is still stored in
			// errorUrl for retry.
			if (!errorUrl.startsWith("http") && !errorUrl.startsWith("https")) {
				return;
			}
			hasError = true;
			// The error view is changed through the handler rather than here because bridge calls
			// do not run on the UI thread.
			handler.sendEmptyMessage(2);
		}

		@JavascriptInterface
		public void onTag(String tag) {
			MtjAnalytics.getInstance(FullWebViewActivity.this).trackEvent(tag);
		}

		@JavascriptInterface
		public String getAccessToken() {
			return BDGameSdk.getInstance().getAccessToken();
		}

        @JavascriptInterface
        public void showBackButton(boolean canBack) {
            // true maps to message 1 (show), false to message 0 (hide).
            handler.sendEmptyMessage(canBack ? 1 : 0);
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		// The WebView is destroyed only when the activity is really finishing, not on an ordinary
		// pause.
		if (isFinishing()) {
			webView.destroy();
		}
	}

}
