/*
 * Carries everything one display request needs between ImageLoader and its tasks, including the
 * per-uri lock that serialises loads.
 */
package com.baidu.game.publish.base.imageloader;

import android.net.Uri;
import android.widget.ImageView;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 异步加载图片的信息
 */
public class LoadingInfo {

    final String encodedUri;
    final String cacheKey;
    final ImageView imageView;
    final ImageSize targetSize;
    final DisplayOptions options;
    final LoadingListener listener;
    final ReentrantLock loadLock;

    public LoadingInfo(String uri, ImageView imageView, ImageSize targetSize, DisplayOptions options, LoadingListener listener,
            ReentrantLock loadLock) {
        this.encodedUri = Uri.encode(uri, "@#&=*+-_.,:!?()/~'%");
        this.imageView = imageView;
        this.targetSize = targetSize;
        this.options = options;
        this.listener = listener;
        this.loadLock = loadLock;
        // Built from the raw uri, so it equals the key ImageLoader records for the view.
        cacheKey = CacheKeyBuilder.generateKey(uri, targetSize, options);
    }
}
