/*
 * Callbacks that report the progress of one image display request; the loader and its tasks invoke
 * them.
 */
package com.baidu.game.publish.base.imageloader;

import android.graphics.Bitmap;

/**
 * 图片异步加载回调的接口
 */
public interface LoadingListener {

    void onLoadingStarted();

    void onLoadingComplete(Bitmap loadedImage);

    void onLoadingFailed();
    
    void onLoadingCancelled();

}
