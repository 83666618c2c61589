package com.baidu.firebase.fcm;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.lang.ref.WeakReference;

public class BdFirebaseMessagingWebActivity extends Activity {

    private ImageView backButton;
    private WebView webView;
    private ProgressBar progressBar;
    private ActivityHandler handler;
    private String url;

    private static class ActivityHandler extends android.os.Handler {

        private WeakReference<Activity> activityRef;

        ActivityHandler(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final BdFirebaseMessagingWebActivity activity = (BdFirebaseMessagingWebActivity) activityRef.get();

            switch (msg.what) {
                case 1001:
                    activity.webView.loadUrl(activity.url);
                    activity.webView.setInitialScale(200);
                    activity.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    activity.progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }


    private void prepareUrl() {
        progressBar.setVisibility(View.VISIBLE);
        StringBuffer stringBuffer = new StringBuffer();
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                Logger.debug("Key: " + key + " Value: " + value);
                stringBuffer.append(key + "=" + (String)value + "?");
            }
        }
        url = String.valueOf(stringBuffer);
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            handler.sendEmptyMessageDelayed(1001, 500L);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(
                ResourceUtils.getLayoutId(this, "bdp_firebase_messaging_web_activity"), null);
        setContentView(view);
        handler = new ActivityHandler(this);
        webView = (WebView) view.findViewById(ResourceUtils.getViewId(this, "bdp_webView"));
        backButton = (ImageView) view.findViewById(ResourceUtils.getViewId(this, "bdp_iv_back"));
        progressBar = (ProgressBar) view.findViewById(ResourceUtils.getViewId(this, "bdp_progressbar"));
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setUseWideViewPort(true);
        //这行代码，让网页支持缩放
        webView.getSettings().setSupportZoom(true);
        //下面两行代码是隐藏内置缩放控件
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        //固定网页文字缩放比例
        webView.getSettings().setTextZoom(150);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        });
        prepareUrl();
    }

}
