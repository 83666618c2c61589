/*
 * Builds and drives the announcement web page. bindData inflates the layout and wires the close
 * and retry buttons. It then sets up a JavaScript-enabled WebView with a tagged user agent and a
 * JS bridge, and loads the URL held in the static BaseFloatWindow.announcement. Progress and error
 * callbacks switch between the loading view, the WebView and the error layout.
 * AnnounceWebViewClient and the bridge share errorUrl and loadFailed with this view. handleBack
 * does nothing until bindData has created the WebView.
 */
package com.baidu.game.publish.base.operation.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import com.baidu.game.publish.base.BDGameSdk;
import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.PlatformMarker;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.operation.OperationManager;
import com.baidu.game.publish.base.tag.MtjAnalytics;
import com.baidu.game.publish.base.utils.ResourceUtils;

import static com.baidu.game.publish.base.operation.view.BaseFloatWindow.announcement;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public class BDAnnounceView extends BaseOperationView {

    private ImageView closeButton;

    private View loadingView;

    // Package-private so that AnnounceWebViewClient can clear and hide it on errors.
    WebView webView;

    Activity activity;

    // Holds the last failed URL. The client and the bridge write it, and the retry button reloads
    // it.
    String errorUrl = null;

    View netErrorView = null;

    // Set on a load failure so that reaching 100% progress does not show the WebView again; the
    // retry button resets it.
    boolean loadFailed = false;

    private Button retryButton;


    public BDAnnounceView(Activity activity) {
        super(activity);
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    // Back goes through web history first; on the first page it acts like the close button, which
    // finishes the host activity.
    public void handleBack() {
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeButton.performClick();
            }
        }
    }

    // Closing finishes the activity of OperationManager's host. Any exception, including one from
    // a missing host, is only printed.
    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                OperationManager.getInstance().getHost().getActivity()
                        .finish();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    // Exposed to page scripts as BaiduMobileGameJsBridge. Its JavascriptInterface methods run on a
    // WebView background thread, so view changes go through mHandler.
    public class JSBridge implements PlatformMarker {

        // 网络错误
        private static final int ACTION_NET_ERROR = 2;

        /**
         * Created with the looper of the thread that constructs the bridge, which is the thread
         * running bindData. The network-error view updates therefore happen on that thread.
         */
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ACTION_NET_ERROR:
                        if (webView != null) {
                            webView.clearCache(true);
                            webView.setVisibility(View.GONE);
                        }

                        if (netErrorView != null) {
                            if (netErrorView.getVisibility() != View.VISIBLE) {
                                netErrorView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                }
            }
        };

        @JavascriptInterface
        public void openFullWebView(String params) {
            FullWebViewActivity.start(activity, params);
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
         * 加载失败
         *
         * @param failedUrl
         */
        @JavascriptInterface
        public void onNetError(String failedUrl) {
            // A null failedUrl throws here. URLs that are not http(s) are recorded but do not
            // switch to the error layout.
            errorUrl = failedUrl;
            if (errorUrl.startsWith("http") || errorUrl.startsWith("https")) {
                loadFailed = true;
                mHandler.sendEmptyMessage(ACTION_NET_ERROR);
            }
        }

        /**
         * 统一的tag接口处理
         *
         * @param flowEvent 事件流说明字符串
         */
        @JavascriptInterface
        public void onTag(String flowEvent) {
            MtjAnalytics.getInstance(activity).trackEvent(flowEvent);
        }

        /**
         * 获取AccessToken
         *
         * @return accessToken
         */
        @JavascriptInterface
        public String getAccessToken() {
            return BDGameSdk.getInstance().getAccessToken();
        }


    }


    @Override
    public void bindData(Object data) {
        // When there is no announcement or no URL, it returns without building any view, so
        // webView stays null.
        if (announcement == null || TextUtils.isEmpty(announcement.getAnnounceUrl())) {
            return;
        }
        // The layout and every looked-up view are resolved by resource name at runtime through
        // ResourceUtils.
        rootView = (ViewGroup) View.inflate(activity, ResourceUtils.getLayoutId(activity, "bd_announce_view"), null);
        closeButton = findView(ResourceUtils.getId(activity, "bd_web_iv_close"));
        closeButton.setOnClickListener(closeListener);
        loadingView = findView(ResourceUtils.getId(activity, "float_web_view_loading"));

        netErrorView = findView(ResourceUtils.getId(activity, "bd_layout_net_error"));
        retryButton = findView(ResourceUtils.getId(activity, "bd_btn_retry"));
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorView.setVisibility(View.GONE);
                loadFailed = false;
                // Retry reloads the last failed URL with a plain loadUrl, without the Referer and
                // Gray headers. If no failure was recorded, it only hides the error layout.
                if (errorUrl != null) {
                    webView.loadUrl(errorUrl);
                }
            }
        });


        webView = findView(ResourceUtils.getId(activity, "float_web_view"));
        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);// 可用JS
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);


        String userAgent = webSettings.getUserAgentString();


        StringBuffer stringBuffer = new StringBuffer(userAgent);
        // Appends " BaiduMgame/" and the SDK version to the WebView's default user agent.
        stringBuffer.append(" BaiduMgame/" + Constant.sdkVersionName);
        userAgent = stringBuffer.toString();
        webSettings.setUserAgentString(userAgent);
        userAgent = webSettings.getUserAgentString();


        JSBridge jsBridge = new JSBridge();
        // Registered before loadUrl so that the first page can already call the bridge.
        webView.addJavascriptInterface(jsBridge, "BaiduMobileGameJsBridge");


        webView.setHorizontalScrollBarEnabled(false); // 滚动条
        webView.setVerticalScrollBarEnabled(false); // 右边滚动条


        try {
            Map<String, String> values = new HashMap<>();
            values.put("Referer", announcement.getAnnounceUrl());

            // Gray mode adds the header Gray: 1 next to the Referer, the same headers the client
            // uses for in-page links.
            if (SdkConstantSetting.getInstance().isGrayMode()) {
                values.put("Gray", "1");
            }
            webView.loadUrl(announcement.getAnnounceUrl(), values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Above 85% the loading view is hidden; at exactly 100% the WebView is shown
                // unless a failure was flagged. For example, progress 90 hides the spinner, and a
                // later 100 with loadFailed false reveals the page.
                if (newProgress > 85 && loadingView != null) {
                    if (loadingView.getVisibility() != View.GONE) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
                if (newProgress == 100 && webView != null && webView.getVisibility() != View.VISIBLE && !loadFailed) {
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });


        webView.setWebViewClient(new AnnounceWebViewClient(this));
    }

    // Left empty, because all setup happens in bindData.
    @Override
    protected void init() {

    }
}
