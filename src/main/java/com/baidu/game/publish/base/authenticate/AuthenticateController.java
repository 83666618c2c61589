/*
 * Real-name authentication page: shows the server's RealNameAuthUrl (bundle key KEY_AUTH_URL) in
 * a WebView whose page calls the code's JS bridge; the bridge's onRealNameAuthResult saves the
 * result, and its ResultCode is handed to the AuthenticateListener on the main thread. Back is
 * swallowed: the page's answer ends the screen.
 */
package com.baidu.game.publish.base.authenticate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.game.publish.base.PlatformMarker;
import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.WebviewUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateController extends BaseAuthenticateController implements
        PlatformMarker {

    public static final String KEY_AUTH_URL = "intent_key_auth_url";

    /**
     * Receives the page's ResultCode and raw result string; report calls it without a null check,
     * so it must be given.
     */
    private final AuthenticateListener listener;

    /**
     * Created in onCreateView and loaded in onInitView, so onCreateView must run first.
     */
    private WebView webView;

    public AuthenticateController(ViewControllerManager host,
            AuthenticateListener listener) {
        super(host);
        this.listener = listener;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected View onCreateView(Activity context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(
                ResourceUtils.getLayoutId(context, "bdp_vc_blank_default"), null);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches this bridge under the name BaiduMobileGameJsBridge; the parent's
        // onRealNameAuthResult runs before the result is forwarded, so its handling is kept.
        webView.addJavascriptInterface(new WebviewUtils.JSBridge(webView, context) {
            @JavascriptInterface
            @Override
            public void onRealNameAuthResult(final String result) {
                super.onRealNameAuthResult(result);
                // JavascriptInterface methods run on a WebView background thread, so the result is
                // posted to the view's thread before the listener and any UI are touched.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        report(result);
                    }
                });
            }
        }, "BaiduMobileGameJsBridge");
        ((ViewGroup) view).addView(webView);
        return view;
    }
    
    @Override
    protected void onInitView(Activity context, View contentView) {
        // With no bundle, or no value under the key, the url is null.
        String url = getBundle() == null ? null : getBundle().getString(KEY_AUTH_URL);
        Logger.logInfoTagged("AuthenticateController", "load " + url);
        webView.loadUrl(url);
    }

    /**
     * Turns the page's JSON into a code: {"ResultCode":0} gives 0, which AuthenticateFlow treats
     * as done, while text that is not JSON or lacks an integer ResultCode gives -1. The raw string
     * is passed on unchanged as the description.
     */
    private void report(String result) {
        int code;
        try {
            code = new JSONObject(result).getInt("ResultCode");
        } catch (JSONException e) {
            code = -1;
        }
        listener.onAuthenticateResult(code, result);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
}
