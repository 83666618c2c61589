/*
 * Activity that shows a title bar with back and close buttons over a WebView, using the TITLE and
 * URL intent extras. onCreate builds the frame, creates the WebView in code, reads the extras,
 * inflates the title bar, attaches the WebView and posts the load through UrlBuilder 50 ms later.
 * A configuration change re-inflates the title bar and rebinds its buttons. Both buttons close the
 * activity.
 */
package com.baidu.game.publish.base.operation.view;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.game.publish.base.controller.ViewControllerManager;
import com.baidu.game.publish.base.utils.DeviceInfo;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.UrlBuilder;
import com.baidu.game.publish.base.utils.WindowHelper;
import com.baidu.game.publish.base.widget.BaseActivity;

@SuppressLint("NewApi")
public class WebActivity extends BaseActivity implements View.OnClickListener {

	protected LayoutInflater inflater;

	private FrameLayout titleFrame;
	private FrameLayout contentFrame;

	private TextView titleView;
	private ImageView backButton;
	private ImageView closeButton;

	private WebView webView;

	private String url = "";
	private String title = "";

	private void readIntentExtras() {

		// Missing or empty extras leave title and url at their field defaults.
		String extraTitle = getIntent().getStringExtra("TITLE");
		String extraUrl = getIntent().getStringExtra("URL");

		if (!TextUtils.isEmpty(extraTitle)) {
			title = extraTitle;
		}

		if (!TextUtils.isEmpty(extraUrl)) {
			url = extraUrl;
		}
		Logger.e("WebActivity", "mTitle :" + title + " ,mUrl :" + url);
	}

	private void setupTitleBar(int orientation) {
		int layoutId = ResourceUtils
				.getLayoutId(this, "bdp_paycenter_title_web");

		// Old title views are removed first, so repeated calls, as on rotation, leave one title
		// bar.
		titleFrame.removeAllViews();
		titleFrame.addView(inflater.inflate(layoutId, null),
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

		// Views are looked up after the inflate so the listeners go to the new buttons.
		backButton = (ImageView) findViewById(ResourceUtils.getViewId(
				getBaseContext(), "bdp_paycenter_btn_back"));
		closeButton = (ImageView) findViewById(ResourceUtils.getViewId(
				getBaseContext(), "bdp_paycenter_iv_close"));
		titleView = (TextView) findViewById(ResourceUtils.getViewId(
				getBaseContext(), "bdp_paycenter_tv_title"));

		// Needs title from readIntentExtras, which onCreate calls first.
		titleView.setText(title);

		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	private void setupContent() {
		contentFrame = (FrameLayout) findViewById(ResourceUtils
				.getViewId(getBaseContext(), "bdp_paycenter_content_frame"));
		// webView must already exist; onCreate creates it before this call.
		contentFrame.addView(webView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void loadUrlDelayed() {
		// The load is posted 50 ms later instead of run inline, and url is read only when the
		// Runnable runs.
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				Logger.e("WebActivity", "load url :" + url);
				webView.loadUrl(UrlBuilder.build(WebActivity.this, url));
			}
		}, 50);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(
				ResourceUtils.getDrawableId(getBaseContext(), "bdp_transparent"));
		this.setContentView(ResourceUtils
				.getLayoutId(getBaseContext(), "bdp_paycenter_web_frame"));

		WindowHelper.setup(this);

		inflater = LayoutInflater.from(this);

		titleFrame = (FrameLayout) findViewById(ResourceUtils.getViewId(this,
				"bdp_paycenter_title_frame"));

		// Created in code, not from the layout, and added to the content frame by setupContent.
		webView = new WebView(this);

		// Order matters: extras come before the title bar that shows the title, and the WebView
		// exists before setupContent attaches it.
		readIntentExtras();
		setupTitleBar(DeviceInfo.getScreenOrientation(getBaseContext()));
		setupContent();
		loadUrlDelayed();

		this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		overridePendingTransition(0, 0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the title bar when the activity handles a configuration change itself.
		setupTitleBar(DeviceInfo.getScreenOrientation(getBaseContext()));
	}

	@Override
	public void onClick(View v) {
		// Back and close both finish; back does not walk WebView history, unlike
		// FullWebViewActivity.
		if (v == closeButton) {
			finish();
		} else if (v == backButton) {
			finish();
		}

	}

	@Override
	public ViewControllerManager getViewControllerManager() {
		return null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isFinishing();
	}
}
