/*
 * Handles page events for the announcement WebView owned by a BDAnnounceView, reading and writing
 * that view's package-private fields. A failed http(s) load records the URL, flags the failure,
 * hides the WebView and shows the error layout, so the retry button can reload the page. Links to
 * http(s) reload in place with a Referer header, plus a Gray header in gray mode. Other schemes
 * become ACTION_VIEW intents. SSL errors are handed to a dialog helper.
 */
package com.baidu.game.publish.base.operation.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.game.publish.base.utils.AppInfo;
import com.baidu.game.publish.base.SdkConstantSetting;

import java.util.HashMap;
import java.util.Map;

class AnnounceWebViewClient extends WebViewClient {
    final BDAnnounceView announceView;

    AnnounceWebViewClient(BDAnnounceView announceView) {
        this.announceView = announceView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(url);
        super.onPageStarted(view, url, favicon);
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        // The failing URL is saved first so that the retry button in BDAnnounceView can reload it.
        announceView.errorUrl = failingUrl;

        // Only http or https failures switch to the error layout; failures on other schemes return
        // early without calling the superclass.
        if (announceView.errorUrl.startsWith("http") || announceView.errorUrl.startsWith("https")) {
            announceView.loadFailed = true;
            if (announceView.webView != null) {
                // Passing true clears the disk cache as well as the memory cache, so the retry
                // does not reuse a broken cached response.
                announceView.webView.clearCache(true);
            }
            view.setVisibility(View.GONE);

            if (announceView.netErrorView != null) {
                if (announceView.netErrorView.getVisibility() != View.VISIBLE) {
                    announceView.netErrorView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            return;
        }

        super.onReceivedError(view, errorCode, description, failingUrl);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true makes the WebView fetch it with the custom
        // headers instead of its default load.
        if (url.startsWith("http") || url.startsWith("https")) {
            Map<String, String> values = new HashMap<>();
            values.put("Referer", url);

            if (SdkConstantSetting.getInstance().isGrayMode()) {
                values.put("Gray", "1");
            }
            view.loadUrl(url, values);
            return true;
        }

        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // resolveActivity returns null when no installed app can open the URL. In that case a
            // toast is posted to the view's thread and returning true blocks the load.
            ComponentName componentName = intent.resolveActivity(announceView.activity.getPackageManager());
            // 设备上没有安装处理此url的应用
            if (componentName == null) {
                view.post(new AppNotInstalledToast(this));
                return true;
            }

            String allScheme = AppInfo.getSupportSchemeData(announceView.activity);
            if (TextUtils.isEmpty(allScheme)) {
                return false;
            }
            String[] urlPrefixes = allScheme.split("#");
            if (urlPrefixes != null && urlPrefixes.length > 0) {
                for (int i = 0; i < urlPrefixes.length; i++) {
                    String prefix = urlPrefixes[i];
                    if (!TextUtils.isEmpty(prefix)) {
                        if (url.startsWith(prefix)) {
                            announceView.activity.startActivity(intent);
                            return true;
                        }
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URI or a failed startActivity, falls back to
            // false.
            return false;
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The superclass is not called, so the handler is left to the dialog to proceed or cancel.
        SslErrorDialogHelper.showSslErrorDialog(announceView.activity, handler);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                                          String realm) {
        handler.useHttpAuthUsernamePassword();
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }
}
