/*
 * Shows a short fixed toast on the announcement view's activity. AnnounceWebViewClient posts it to
 * the WebView when no app can handle a link.
 */
package com.baidu.game.publish.base.operation.view;

import android.widget.Toast;

class AppNotInstalledToast implements Runnable {
    final AnnounceWebViewClient client;

    AppNotInstalledToast(AnnounceWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        Toast.makeText(client.announceView.activity, "\u5e94\u7528\u672a\u5b89\u88c5",
                Toast.LENGTH_SHORT).show();
    }
}
