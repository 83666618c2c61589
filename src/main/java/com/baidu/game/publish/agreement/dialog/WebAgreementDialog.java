/*
 * Modal dialog that loads a single page in an embedded WebView under a title bar with a close
 * icon, built by a nested builder that holds the URL, title and close listener. create sets up the
 * WebView so that links open inside it. The back key listener is an inner class of the builder and
 * reads the builder's webView field, so it can step back through the page history before closing
 * the dialog and finishing the host activity.
 */
package com.baidu.game.publish.agreement.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.utils.ResourceUtils;

public class WebAgreementDialog extends Dialog {

    public WebAgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
        ///设置为点击外部不可取消
        this.setCanceledOnTouchOutside(false);
    }

    public static class WebAgreementDialogBuilder {

        private Context context;

        private String url;
        private String title;
        private OnClickListener closeListener;
        /**
         * Assigned in create and read by WebBackKeyListener, which shares this builder instance.
         */
        private WebView webView;

        public WebAgreementDialogBuilder(Context context) {
            this.context = context;
        }


        public WebAgreementDialogBuilder setUrl(String url) {
            this.url = url;
            return this;
        }


        public WebAgreementDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Must be set before the close icon is tapped, since the click handler calls it with no
         * null check.
         */
        public WebAgreementDialogBuilder setCloseListener(OnClickListener listener) {
            this.closeListener = listener;
            return this;
        }


        public WebAgreementDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final WebAgreementDialog dialog = new WebAgreementDialog(context, ResourceUtils.getStyleId(context, "bdp_dialog_style"));

            // 设置dialog的标题
            View layout = inflater.inflate(ResourceUtils.getLayoutId(context,
                            "bdp_agreement_web_content_dialog"),
                    null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            ((TextView) layout.findViewById(ResourceUtils.getViewId(context, "bdp_agreement_title"))).setText(title);

            ((ImageView) layout.findViewById(ResourceUtils.getViewId(context, "bdp_agreement_close"))).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close icon reports BUTTON_NEGATIVE; the listener decides whether to
                    // dismiss.
                    closeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                }
            });

            webView = layout.findViewById(ResourceUtils.getViewId(context, "bdp_webView"));
            // Zoom is enabled through the built-in zoom controls while their on-screen buttons are
            // hidden. JavaScript and network images are allowed, the page starts at 100% scale and
            // overscroll is turned off.
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBlockNetworkImage(false);
            webView.getSettings().setBuiltInZoomControls(true); //设置显示缩放按钮
            webView.getSettings().setDisplayZoomControls(false); //隐藏缩放按钮
            webView.setInitialScale(100);
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }
            });
            webView.loadUrl(url);

            dialog.setOnKeyListener(new WebBackKeyListener(context));

            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * 处理web显示 返回后关闭web页
         */
        private class WebBackKeyListener implements OnKeyListener {
            private Context mContext;

            public WebBackKeyListener(Context context) {
                mContext = context;
            }

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN handles each back press once. With an Activity
                // context, back first steps through the WebView history, and only when there is
                // none left does it dismiss the dialog and finish the activity. For any other
                // context the key is consumed and nothing else happens.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mContext instanceof Activity) {
                        // 优先处理webView的返回操作
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        ((Activity) mContext).finish();
                    }
                    return true;
                }
                return false;
            }
        }
    }
}
