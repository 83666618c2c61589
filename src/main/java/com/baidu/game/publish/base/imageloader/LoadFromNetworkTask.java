/*
 * Second stage of a display request, run on the network pool after a disk-cache miss. Under the
 * uri's shared lock it downloads the image into the disk cache, decodes the cached file to the
 * request's target size and applies the optional post-processor, then posts the bitmap to the
 * Handler for display. Like the disk stage, it waits while paused, rechecks the view's key and the
 * interrupt flag between steps, and reports failures through the listener on the Handler's thread.
 */
package com.baidu.game.publish.base.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.baidu.game.publish.base.imageloader.ImageDownloader.UriScheme;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用于网络请求图片数据 {@link ImageLoader}的封装
 */
public class LoadFromNetworkTask implements Runnable {

    private final ImageLoaderConfig configuration;
    private final ImageDownloader downloader;
    private final LoadingInfo loadingInfo;
    private final Handler handler;
    private final String uri;
    private final String cacheKey;
    private final ImageView imageView;
    private final DisplayOptions options;
    private final ImageSize targetSize;
    private final LoadingListener listener;

    public LoadFromNetworkTask(ImageLoaderConfig configuration, LoadingInfo loadingInfo, Handler handler) {

        this.configuration = configuration;
        this.loadingInfo = loadingInfo;
        this.handler = handler;
        downloader = configuration.downloader;
        uri = loadingInfo.encodedUri;
        cacheKey = loadingInfo.cacheKey;
        imageView = loadingInfo.imageView;
        targetSize = loadingInfo.targetSize;
        options = loadingInfo.options;
        listener = loadingInfo.listener;
    }

    /**
     * A view whose recorded key changed or was removed no longer wants this result;
     * onLoadingCancelled is posted and the caller returns.
     */
    private boolean isTaskNotActual() {
        String currentCacheKey = ImageLoader.getInstance().getCacheKeyForView(imageView);
        boolean imageViewWasReused = !cacheKey.equals(currentCacheKey);
        if (imageViewWasReused) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingCancelled();
                }
            });
        }
        return imageViewWasReused;
    }

    private boolean isInterrupted() {
        return Thread.interrupted();
    }

    @Override
    public void run() {
        AtomicBoolean pause = ImageLoader.getInstance().getPaused();
        synchronized (pause) {
            if (pause.get()) {
                try {
                    pause.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        if (isTaskNotActual()) {
            return;
        }
        ReentrantLock lock = loadingInfo.loadLock;
        lock.lock();
        Bitmap bmp = null;
        try {
            // Rechecked after acquiring the lock, since another task may have held it through a
            // long download.
            if (isTaskNotActual()) {
                return;
            }
            // Returns null on every failure path, after posting onLoadingFailed itself.
            bmp = loadBitmap();
            if (bmp != null) {
                if (isTaskNotActual() || isInterrupted()) {
                    return;
                }
                if (options.hasPostProcessor()) {
                    bmp = options.getPostProcessor().process(bmp);
                    configuration.memoryCache.put(cacheKey, bmp);
                }
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        // A final recheck after the lock is released, since post-processing may have taken time.
        if (!isTaskNotActual() && !isInterrupted()) {
            DisplayBitmapTask displayTask = new DisplayBitmapTask(bmp, loadingInfo);
            handler.post(displayTask);
        }
    }

    private Bitmap loadBitmap() {
        try {
            // Download errors are swallowed there, so success is judged only by whether the cached
            // file decodes below.
            downloadAndCache(uri);
            File imageFile = configuration.diskCache.getFile(uri);
            if (imageFile != null) {
                // Decodes the copy just saved to the disk cache rather than the network stream.
                Bitmap bitmap = decodeFromUri(UriScheme.FILE.toUri(imageFile.getAbsolutePath()));
                if (bitmap != null) {
                    return bitmap;
                }
            }
            notifyLoadingFailed();
        } catch (IOException e) {
            e.printStackTrace();
            notifyLoadingFailed();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            notifyLoadingFailed();
        } catch (Throwable e) {
            e.printStackTrace();
            notifyLoadingFailed();
        }
        return null;
    }

    private Bitmap decodeFromUri(String uri) throws IOException {
        BitmapDecoder decoder = new BitmapDecoder(uri, downloader, options);
        // The scale type comes from the view at decode time and is used together with the
        // request's target size and decode options.
        ImageScaleType scaleType = ImageScaleType.fromImageView(imageView);
        return decoder.decode(targetSize, options.getDecodeOptions(), scaleType);
    }

    private void downloadAndCache(String uri) {
        InputStream is = null;
        try {
            if (uri.contains("http://") || uri.contains("https://")) {
                is = downloader.getStream(uri);
            }
            configuration.diskCache.save(uri, is, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed whether or not saving succeeded; closeSilently accepts the null case.
            IoUtils.closeSilently(is);
        }
    }

    private void notifyLoadingFailed() {
        // An interrupted thread skips the callback, and this check also resets its interrupt
        // status.
        if (!Thread.interrupted()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingFailed();
                }
            });
        }
    }
}
