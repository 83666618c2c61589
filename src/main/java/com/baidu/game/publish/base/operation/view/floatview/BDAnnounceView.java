package com.baidu.game.publish.base.operation.view.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.game.publish.base.BDGameSdk;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.PlatformMarker;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.operation.view.BaseOperationView;
import com.baidu.game.publish.base.operation.view.FullWebViewActivity;
import com.baidu.game.publish.base.tag.MtjAnalytics;

@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public class BDAnnounceView extends BaseOperationView {

	private WebView webView;
	private Context context2;
	private View placeholderView;
	private boolean netErrorOccurred;
	private String url;

	public class JSBridge implements PlatformMarker {
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case ACTION_NET_ERROR:
						if (webView != null) {
							webView.clearCache(true);
							webView.setVisibility(View.GONE);
						}
						if (placeholderView != null && placeholderView.getVisibility() != View.VISIBLE) {
							placeholderView.setVisibility(View.VISIBLE);
						}
						break;
				}
			}
		};

		@JavascriptInterface
		public void openFullWebView(String url) {
			FullWebViewActivity.start(context2, url);
		}

		@JavascriptInterface
		public String getSDKVersion() {
			return Constant.sdkVersionName;
		}
		@JavascriptInterface
		public boolean isGrayMode() {
			return SdkConstantSetting.getInstance().isGrayMode();
		}

		@JavascriptInterface
		public void onNetError(String baseurl){
			url = baseurl;
			if (!url.startsWith("http") && !url.startsWith("https")) {
				return;
			}
			netErrorOccurred = true;
			mHandler.sendEmptyMessage(ACTION_NET_ERROR);
		}

		private static final int ACTION_NET_ERROR = 2;

		@JavascriptInterface
		public void onTag(String tag) {
			MtjAnalytics.getInstance(context2).trackEvent(tag);
		}

		@JavascriptInterface
		public String getAccessToken() {
			return BDGameSdk.getInstance().getGameId();
		}

	}

	@Override
	protected void init() {
		throw new AbstractMethodError();
	}

}
