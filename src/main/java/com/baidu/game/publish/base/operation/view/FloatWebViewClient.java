/*
 * WebViewClient of the floating window's H5 panel (BDFloatWebView): shows the panel's net-error view
 * when a page fails, loads http(s) links with the Referer/Gray headers, hands other schemes listed in
 * the stored scheme list to the app that handles them, and asks the user about SSL errors.
 */
package com.baidu.game.publish.base.operation.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.game.publish.base.SdkConstantSetting;
import com.baidu.game.publish.base.utils.AppInfo;

import java.util.HashMap;
import java.util.Map;

class FloatWebViewClient extends WebViewClient {
    final BDFloatWebView floatView;

    FloatWebViewClient(BDFloatWebView floatView) {
        this.floatView = floatView;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        floatView.lastFailedUrl = failingUrl;
        if (failingUrl == null || !failingUrl.startsWith("http")) {
            return;
        }
        floatView.netError = true;
        view.clearCache(true);
        view.setVisibility(View.GONE);
        if (floatView.netErrorView != null) {
            floatView.netErrorView.setVisibility(View.VISIBLE);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http")) {
            Map<String, String> values = new HashMap<>();
            values.put("Referer", url);
            if (SdkConstantSetting.getInstance().isGrayMode()) {
                values.put("Gray", "1");
            }
            view.loadUrl(url, values);
            return true;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (intent.resolveActivity(floatView.activity.getPackageManager()) == null) {
                Toast.makeText(floatView.activity, "\u5e94\u7528\u672a\u5b89\u88c5", Toast.LENGTH_SHORT).show();
                return true;
            }
            String schemes = AppInfo.getSupportSchemeData(floatView.activity);
            if (TextUtils.isEmpty(schemes)) {
                return false;
            }
            for (String prefix : schemes.split("#")) {
                if (!TextUtils.isEmpty(prefix) && url.startsWith(prefix)) {
                    floatView.activity.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        SslErrorDialogHelper.showSslErrorDialog(floatView.activity, handler);
    }
}
