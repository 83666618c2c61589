/*
 * Timeout check that FullWebViewClient posts for a page load. If the client has not seen the page
 * finish when the check runs, it reports error code 540 through the client's own onReceivedError.
 * That shows the error layout for HTTP URLs, and the check also sends a performance tag.
 */
package com.baidu.game.publish.base.operation.view;

import android.webkit.WebView;

import com.baidu.game.publish.base.tag.PerformanceTag;
import com.baidu.game.publish.base.tag.RetryScheduler;

class TimeoutRunnable implements Runnable {
    final FullWebViewClient client;
    final WebView view;
    final String url;

    TimeoutRunnable(FullWebViewClient client, WebView view, String url) {
        this.client = client;
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        // pageFinished is shared by all loads on the client, so this reads the latest load's
        // state, not necessarily that of this url.
        if (!client.pageFinished) {
			/**
			 * -----------------------------结束计时--------------------------------------------
			 */
            client.onReceivedError(view, 540, "请求超时", url);

            // 埋点：请求超时
            RetryScheduler.send(client.activity.activity, PerformanceTag.create(53));
        }
    }
}
