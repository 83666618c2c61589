/*
 * Builds the default parts of the image loader: a key generator for file names, a disk cache, an
 * LRU memory cache, an HTTP downloader and a bitmap processor. Each method returns a fresh
 * instance and keeps no state, so callers can create and wire the parts in any order.
 */
package com.baidu.game.publish.base.imageloader;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.IOException;

public class ImageComponentFactory {

    /**
     * Creates default implementation of {@link com.baidu.game.publish.base.imageloader.KeyGenerator} - {@link
     * com.baidu.game.publish.base.imageloader.Md5KeyGenerator}
     */
    public static KeyGenerator createFileNameGenerator() {
        return new Md5KeyGenerator();
    }

    /**
     * Creates default implementation of {@link com.baidu.game.publish.base.imageloader.DiskCache} - depends on {@link
     * StorageUtils}
     */
    public static DiskCache createDiskCache(Context context, KeyGenerator keyGenerator, long diskCacheSize,
                                            int diskCacheFileCount) {
        File reserveCacheDir = getCacheDirectory(context);
        // A disk cache is built only when a size or file-count limit is positive. Otherwise, or
        // when DiskImageCache throws IOException, null is returned and callers must cope with
        // having no disk cache.
        if (diskCacheSize > 0 || diskCacheFileCount > 0) {
            File individualCacheDir = StorageUtils.getIndividualCacheDirectory(context);
            try {
                return new DiskImageCache(individualCacheDir, reserveCacheDir, keyGenerator, diskCacheSize,
                        diskCacheFileCount);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private static File getCacheDirectory(Context context) {
        File cacheDir = StorageUtils.getCacheDirectory(context, false);
        // Falls back to the plain cache directory when the "uil-images" subfolder neither exists
        // nor can be created.
        File individualDir = new File(cacheDir, "uil-images");
        if (individualDir.exists() || individualDir.mkdir()) {
            cacheDir = individualDir;
        }
        return cacheDir;
    }

    public static ImageCache createMemoryCache(Context context, int memoryCacheSize) {
        // A size of 0 means the size is derived from the device heap; any other value is used as
        // given.
        if (memoryCacheSize == 0) {
            ActivityManager am =
                    ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            // Example: a memory class of 64 gives 1024*1024*64/8 = 8,388,608 bytes, about 8 MB of
            // cache.
            int memoryClass = am.getMemoryClass();
            // Apps that request a large heap on API 11 and up use the large memory class instead.
            if (isHoneycombOrLater() && isLargeHeap(context)) {
                memoryClass = largeMemoryClass(am);
            }
            // Target ~1/8 of the heap in MB
            memoryCacheSize = 1024 * 1024 * memoryClass / 8;
        }
        return new LruMemoryCache(memoryCacheSize);
    }

    private static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static boolean isLargeHeap(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static int largeMemoryClass(ActivityManager am) {
        return am.getLargeMemoryClass();
    }

    /**
     * Creates default implementation of {@link com.baidu.game.publish.base.imageloader.ImageDownloader} - {@link
     * com.baidu.game.publish.base.imageloader.HttpImageFetcher}
     */
    public static ImageDownloader createImageDownloader(Context context) {
        return new HttpImageFetcher();
    }

    public static BitmapProcessor createBitmapProcessor() {
        return new ImageViewDisplayer();
    }
}
