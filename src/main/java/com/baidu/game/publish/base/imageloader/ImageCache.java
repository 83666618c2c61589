/*
 * Key-to-bitmap cache contract; put reports whether the bitmap was stored.
 */
package com.baidu.game.publish.base.imageloader;

import android.graphics.Bitmap;

public interface ImageCache {
    boolean put(String key, Bitmap bitmap);
    Bitmap get(String key);
}
