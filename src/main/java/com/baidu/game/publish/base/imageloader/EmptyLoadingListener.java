/*
 * Implements the four loading callbacks as no-ops, for callers that must pass a listener but want
 * no notifications.
 */
package com.baidu.game.publish.base.imageloader;

import android.graphics.Bitmap;

public class EmptyLoadingListener implements LoadingListener {
    @Override
    public void onLoadingStarted() {

    }

    @Override
    public void onLoadingCancelled() {

    }

    @Override
    public void onLoadingComplete(Bitmap bitmap) {

    }

    @Override
    public void onLoadingFailed() {

    }
}
