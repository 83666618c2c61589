/*
 * Bitmap processor that sets the bitmap on the given ImageView and returns it unchanged; the
 * view-less process call passes it straight through.
 */
package com.baidu.game.publish.base.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class ImageViewDisplayer implements BitmapProcessor {

    @Override
    public Bitmap processForView(Bitmap bitmap, ImageView imageView) {
        imageView.setImageBitmap(bitmap);
        return bitmap;
    }

    @Override
    public Bitmap process(Bitmap bitmap) {
        return bitmap;
    }
}
