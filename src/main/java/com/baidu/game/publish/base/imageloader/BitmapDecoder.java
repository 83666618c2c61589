/*
 * Decodes the image at a uri (read through the ImageDownloader) subsampled toward a target size: by
 * powers of two while the image stays at least the target's size in both dimensions for CROP, or
 * until it fits inside the target for FIT_INSIDE.
 */
package com.baidu.game.publish.base.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {
    private final String imageUri;
    private final ImageDownloader downloader;
    private final DisplayOptions options;

    public BitmapDecoder(String imageUri, ImageDownloader downloader, DisplayOptions options) {
        this.imageUri = imageUri;
        this.downloader = downloader;
        this.options = options;
    }

    public Bitmap decode(ImageSize targetSize, BitmapFactory.Options decodeOptions, ImageScaleType scaleType)
            throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream is = downloader.getStream(imageUri);
        if (is == null) {
            return null;
        }
        try {
            BitmapFactory.decodeStream(is, null, bounds);
        } finally {
            IoUtils.closeSilently(is);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (decodeOptions != null) {
            opts.inPreferredConfig = decodeOptions.inPreferredConfig;
            opts.inDensity = decodeOptions.inDensity;
            opts.inTargetDensity = decodeOptions.inTargetDensity;
            opts.inScaled = decodeOptions.inScaled;
        }
        opts.inSampleSize = computeSampleSize(bounds.outWidth, bounds.outHeight, targetSize, scaleType);

        is = downloader.getStream(imageUri);
        if (is == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(is, null, opts);
        } finally {
            IoUtils.closeSilently(is);
        }
    }

    private static int computeSampleSize(int width, int height, ImageSize targetSize, ImageScaleType scaleType) {
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();
        int scale = 1;
        if (targetWidth <= 0 || targetHeight <= 0) {
            return scale;
        }
        if (scaleType == ImageScaleType.FIT_INSIDE) {
            while (width / scale > targetWidth || height / scale > targetHeight) {
                scale *= 2;
            }
        } else {
            while (width / (scale * 2) >= targetWidth && height / (scale * 2) >= targetHeight) {
                scale *= 2;
            }
        }
        return scale;
    }
}
