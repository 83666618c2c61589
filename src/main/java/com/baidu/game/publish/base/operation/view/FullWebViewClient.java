/*
 * WebViewClient for FullWebViewActivity. When a page starts, it sends a performance tag and arms
 * an 8-second timeout, which TimeoutRunnable turns into a synthetic error if pageFinished is still
 * false. Load errors on HTTP URLs hide the WebView and show the activity's error layout. HTTP
 * links reload in the same WebView with a Referer header and, in gray mode, a Gray header. Other
 * schemes go to an external app only if one resolves and the URL matches a prefix from the scheme
 * list in AppInfo.
 */
package com.baidu.game.publish.base.operation.view;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.RetryScheduler;

import java.util.HashMap;
import java.util.Map;

class FullWebViewClient extends WebViewClient {

    final FullWebViewActivity activity;
    boolean pageFinished = false;

    FullWebViewClient(FullWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        String cookieStr = CookieManager.getInstance().getCookie(url);
        super.onPageStarted(view, url, favicon);

        /**
         * 埋点：请求页面
         */
        RetryScheduler.send(activity.activity, PerformanceTag.create(76));

		/**
		 * -----------------------------开始计时--------------------------------------------
		 */
        pageFinished = false;
        // Posts a check after 8 * 1000 = 8000 ms on the main looper; pageFinished is reset just
        // before so the check sees this load's state.
        new Handler(Looper.getMainLooper()).postDelayed(new TimeoutRunnable(this, view, url), 8 * 1000);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Read by the pending TimeoutRunnable; once true, its check does nothing.
        pageFinished = true;
        String title = view.getTitle();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // Stored even for non-HTTP URLs, so retry reloads whatever failed last.
        activity.errorUrl = failingUrl;
        if (!activity.errorUrl.startsWith("http") && !activity.errorUrl.startsWith("https")) {
            return;
        }
        // Stops onProgressChanged from showing the WebView again until retry clears the flag.
        activity.hasError = true;
        if (activity.webView != null) {
            activity.webView.clearCache(true);
        }
        view.setVisibility(View.GONE);
        if (activity.netErrorLayout != null
                && activity.netErrorLayout.getVisibility() != View.VISIBLE) {
            activity.netErrorLayout.setVisibility(View.VISIBLE);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        String prefix = "";

        // Loading the URL here and returning true keeps the WebView from also loading it without
        // the extra headers.
        if (url.startsWith("http") || url.startsWith("https")) {
            Map<String,String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", url);
			// The Gray header uses the same flag the bridge reports through isGrayMode.
			if (SdkConstantSetting.getInstance().isGrayMode()) {
				extraHeaders.put("Gray", "1");
			}
			view.loadUrl(url, extraHeaders);
            return true;
        } else {
            try {
                /**
                 * 尝试调用外部应用
                 */
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // resolveActivity gives null when no installed app handles the URL. In that case a
                // toast is posted and true is returned, so the WebView does not load it.
                ComponentName componentName = intent
                        .resolveActivity(activity
                                .getPackageManager());
                if (null == componentName) {
                    view.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(activity.activity, "应用未安装",
                                    Toast.LENGTH_SHORT).show();
                        }

                    });
                    return true;
                }
                String[] schemeWords = null;

                String allScheme = AppInfo.getSupportSchemeData(activity.activity);

                if (!TextUtils.isEmpty(allScheme)) {
                    schemeWords = allScheme.split("#");
                }

                // Returning false lets the WebView try the URL itself.
                if (schemeWords == null || schemeWords.length <= 0) {
                    return false;
                } else {
                    for (int i = 0; i < schemeWords.length; i++) {
                        prefix = schemeWords[i];
                        if (!TextUtils.isEmpty(prefix)) {
                            // The first matching prefix wins, and the intent starts in a new task
                            // from the activity.
                            if (url.startsWith(prefix)) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.activity.startActivity(intent);
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // 捕获ActivityNotFoundException,应用未安装
                return false;
            }
            // No prefix matched, so the WebView handles the URL.
            return false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // The dialog receives the handler, so it decides whether the load proceeds or is
        // cancelled.
        SslErrorDialogHelper.showSslErrorDialog(activity.activity, handler);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
                                          HttpAuthHandler handler, String host, String realm) {
        handler.useHttpAuthUsernamePassword();
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
}
