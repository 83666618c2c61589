/*
 * Transforms a decoded bitmap, either on its own or to suit a target ImageView.
 */
package com.baidu.game.publish.base.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface BitmapProcessor {
    Bitmap processForView(Bitmap bitmap, ImageView imageView);

    Bitmap process(Bitmap bitmap);
}
