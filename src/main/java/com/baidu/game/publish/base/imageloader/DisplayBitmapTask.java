/*
 * Last stage of a display request, run on the request's Handler thread: shows the bitmap through the
 * display options' processor and reports completion, or reports cancellation when the view has since
 * been given another request.
 */
package com.baidu.game.publish.base.imageloader;

import android.graphics.Bitmap;

public class DisplayBitmapTask implements Runnable {
    private final Bitmap bitmap;
    private final LoadingInfo loadingInfo;

    public DisplayBitmapTask(Bitmap bitmap, LoadingInfo loadingInfo) {
        this.bitmap = bitmap;
        this.loadingInfo = loadingInfo;
    }

    @Override
    public void run() {
        String currentKey = ImageLoader.getInstance().getCacheKeyForView(loadingInfo.imageView);
        if (!loadingInfo.cacheKey.equals(currentKey)) {
            loadingInfo.listener.onLoadingCancelled();
            return;
        }
        loadingInfo.options.getDisplayer().processForView(bitmap, loadingInfo.imageView);
        loadingInfo.listener.onLoadingComplete(bitmap);
    }
}
