/*
 * WebViewClient of the floating window's H5 panel (BDFloatWebView): links and SSL errors are handled
 * as on the announcement panel (AnnounceWebViewClient, on the panel's Activity); a failed page goes
 * to the panel's own net-error handling, the one its page reaches through the JS bridge.
 */
package com.baidu.game.publish.base.operation.view;

import android.webkit.WebView;

class FloatWebViewClient extends AnnounceWebViewClient {
    final BDFloatWebView floatView;

    FloatWebViewClient(BDFloatWebView floatView) {
        super(new BDAnnounceView(floatView.activity));
        this.floatView = floatView;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        floatView.new JSBridge().onNetError(failingUrl);
    }
}
