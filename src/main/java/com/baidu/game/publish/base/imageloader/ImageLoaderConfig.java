/*
 * Immutable set of components and limits that ImageLoader and its tasks read: caches, downloader,
 * default display options, pool sizes and thread factories. ConfigBuilder collects optional parts,
 * and build fills every missing one from ImageComponentFactory before the private constructor
 * copies the fields.
 */
package com.baidu.game.publish.base.imageloader;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.concurrent.ThreadFactory;

/**
 * {@link ImageLoader}用到的图片加载和显示的Configuration<br />
 * 可以直接用 {@link ImageLoaderConfig.ConfigBuilder}设置 
 */
public class ImageLoaderConfig {

    final ImageCache memoryCache;
    final DiskCache diskCache;
    final ImageDownloader downloader;
    final DisplayOptions defaultOptions;
    final ThreadFactory taskThreadFactory;
    final ThreadFactory cachedThreadFactory;
    /**
     * Taken from the screen size at build time; computeImageSize uses it when the view gives no
     * size.
     */
    final int maxImageWidth;
    final int maxImageHeight;
    final int threadPoolSize;
    final int cachedThreadPoolSize;

    private ImageLoaderConfig(final ConfigBuilder builder) {
        memoryCache = builder.memoryCache;
        diskCache = builder.diskCache;
        downloader = builder.downloader;
        defaultOptions = builder.defaultOptions;
        threadPoolSize = builder.threadPoolSize;
        cachedThreadPoolSize = builder.cachedThreadPoolSize;
        maxImageWidth = builder.screenWidth;
        maxImageHeight = builder.screenHeight;

        // The factory keeps a reference to the builder and reads its priority each time a thread
        // is made, so a builder changed after build affects threads created later.
        taskThreadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(builder.taskThreadPriority);
                return thread;
            }
        };
        cachedThreadFactory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setPriority(builder.cachedThreadPriority);
                return thread;
            }
        };
    }

    /**
     * {@link ImageLoaderConfig} 配置类
     */
    public static class ConfigBuilder {

        private Context context;
        private ImageCache memoryCache;
        private DiskCache diskCache;
        private ImageDownloader downloader;
        private DisplayOptions defaultOptions;
        private KeyGenerator fileNameGenerator;

        /**
         * Passed unchanged to the memory-cache factory when no memory cache is supplied.
         */
        private int memoryCacheSize = 0;
        // 100MB
        private int diskCacheSize = 104857600;
        /**
         * Used together with diskCacheSize only when the default disk cache is created.
         */
        private int diskCacheFileCount = 100;
        private int screenWidth;
        private int screenHeight;
        /**
         * Fixed thread count of the pool that runs network loads.
         */
        private int threadPoolSize = 3;
        /**
         * Java thread priority, one below Thread.NORM_PRIORITY, which is 5.
         */
        private int taskThreadPriority = 4;
        /**
         * Fixed thread count of the pool that runs disk-cache loads.
         */
        private int cachedThreadPoolSize = 4;
        private int cachedThreadPriority = 4;

        /**
         * @param context 用于初始化Application context 
         */
        public ConfigBuilder(Context context) {
            this.context = context;
        }

        private void fillDefaults() {
            // Screen size is read on every build and cannot be set through the builder.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            // A disk cache given through withDiskCache skips both the name generator and default
            // cache creation.
            if (diskCache == null) {
                if (fileNameGenerator == null) {
                    fileNameGenerator = ImageComponentFactory.createFileNameGenerator();
                }
                diskCache = ImageComponentFactory.createDiskCache(context, fileNameGenerator, diskCacheSize,
                        diskCacheFileCount);
            }
            if (memoryCache == null) {
                memoryCache = ImageComponentFactory.createMemoryCache(context, memoryCacheSize);
            }
            if (downloader == null) {
                downloader = ImageComponentFactory.createImageDownloader(context);
            }
            if (defaultOptions == null) {
                defaultOptions = DisplayOptions.createDefault();
            }
        }

        public ConfigBuilder withDiskCache(DiskCache diskCache) {
            this.diskCache = diskCache;
            return this;
        }

        public ImageLoaderConfig build() {
            // Defaults must be filled before the private constructor copies the fields.
            fillDefaults();
            return new ImageLoaderConfig(this);
        }
    }
}
