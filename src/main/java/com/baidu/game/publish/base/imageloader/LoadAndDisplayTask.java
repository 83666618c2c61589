/*
 * First stage of a display request, run on the disk pool. It waits while loading is paused, takes
 * the uri's shared lock, decodes the image from the disk cache with EXIF rotation and an optional
 * post-processor, then either posts the bitmap to the request's Handler or, when the disk cache
 * held nothing and no decode failed, submits a LoadFromNetworkTask to the network pool. Between
 * steps it rechecks that the view still wants this key and that the thread is not interrupted,
 * and stops quietly otherwise.
 */
package com.baidu.game.publish.base.imageloader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.widget.ImageView;

import com.baidu.game.publish.base.imageloader.ImageDownloader.UriScheme;

import com.baidu.game.publish.base.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 从disk cache上异步加载图片，并且设置到{@link ImageView}的中介，缓存中没有时交给网络加载任务
 * @see ImageLoader
 */
public class LoadAndDisplayTask implements Runnable {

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
    private final ExecutorService taskExecutor;
    private boolean diskLoadFailed;

    public LoadAndDisplayTask(ImageLoaderConfig configuration, LoadingInfo loadingInfo, Handler handler,
                              ExecutorService taskExecutor) {
        this.configuration = configuration;
        this.loadingInfo = loadingInfo;
        this.handler = handler;
        this.taskExecutor = taskExecutor;
        downloader = configuration.downloader;
        uri = loadingInfo.encodedUri;
        cacheKey = loadingInfo.cacheKey;
        imageView = loadingInfo.imageView;
        targetSize = loadingInfo.targetSize;
        options = loadingInfo.options;
        listener = loadingInfo.listener;
    }

    /**
     * A mismatch, including a removed key, posts onLoadingCancelled to the Handler each time it is
     * detected.
     */
    private boolean isTaskNotActual() {
        String currentCacheKey = ImageLoader.getInstance().getCacheKeyForView(imageView);
        boolean imageViewWasReused = !cacheKey.equals(currentCacheKey);

        if (imageViewWasReused) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLoadingCancelled();
                    Logger.logInfoTagged("imagetask", "checkTaskIsNotActual onLoadingCancelled" +uri);
                }
            });
        }
        return imageViewWasReused;
    }

    private boolean isInterrupted() {
        // Thread.interrupted also clears the flag, so a second call returns false unless the
        // thread is interrupted again.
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
        // Checked before taking the lock so a stale task does not queue behind another load of the
        // same uri.
        if (isTaskNotActual()) {
            return;
        }
        ReentrantLock lock = loadingInfo.loadLock;
        // Held through the disk read and post-processing, so while both tasks hold the same lock
        // object this read never overlaps a network task saving the same uri; the finally block
        // always releases it.
        lock.lock();
        Bitmap bmp = null;
        try {
            // Rechecked because the view may have been reused while this task waited for the lock.
            if (isTaskNotActual()) {
                return;
            }
            bmp = loadFromDiskCache();
            if (isTaskNotActual() || isInterrupted()) {
                return;
            }
            if (options.hasPostProcessor() && (bmp != null)) {
                // The processed bitmap replaces the decoded one in the memory cache under the
                // request's key.
                bmp = options.getPostProcessor().process(bmp);
                configuration.memoryCache.put(cacheKey, bmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        if (isTaskNotActual() || isInterrupted()) {
            return;
        }
        if (bmp != null) {
            /*
             * 获取到图片，在handler对应的线程（UI）显示
             */
            DisplayBitmapTask displayBitmapTask = new DisplayBitmapTask(bmp, loadingInfo);
            handler.post(displayBitmapTask);
        } else if (!diskLoadFailed) {
            /*
             * 缓存中没有图片，交给taskExecutor从网络下载
             */
            LoadFromNetworkTask loadFromNetworkTask = new LoadFromNetworkTask(configuration, loadingInfo, handler);
            // The network task gets the same LoadingInfo and so the same key, lock and listener.
            taskExecutor.submit(loadFromNetworkTask);
        }
    }

    /**
     * 从Disk缓存（文件系统）加载图片
     */
    private Bitmap loadFromDiskCache() {
        Bitmap bmp = null;
        // Looked up by the encoded uri, the same string the network task saves under.
        File imageFile = configuration.diskCache.getFile(uri);
        if (imageFile != null) {
            try {
                if (imageFile.exists()) {
                    bmp = decodeFile(imageFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
                notifyLoadingFailed();
                if (imageFile.exists()) {
                    // A file that fails to decode with an I/O error is removed, so a later request
                    // downloads it again.
                    imageFile.delete();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                notifyLoadingFailed();
            } catch (Throwable e) {
                e.printStackTrace();
                notifyLoadingFailed();
            }
        }
        return bmp;
    }

    /**
     * 把 {@link File}图片文件解析成{@link Bitmap}，并按EXIF方向旋转
     *  @param file 图片文件
     * @return 解析的bitmap
     */
    private Bitmap decodeFile(File file) throws IOException {
        Bitmap bmp = null;
        if (file != null) {
            String uri = UriScheme.FILE.toUri(file.getAbsolutePath());
            BitmapDecoder decoder = new BitmapDecoder(uri, downloader, options);
            ImageScaleType scaleType = ImageScaleType.fromImageView(imageView);
            bmp = decoder.decode(targetSize, options.getDecodeOptions(), scaleType);
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(file.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (ei != null) {
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                int rotateDegree = -1;
                // EXIF rotate tags map to clockwise degrees; other values, flips included, leave
                // rotateDegree at -1 and the bitmap unrotated. A 400x300 bitmap tagged ROTATE_90
                // becomes 300x400.
                if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotateDegree = 270;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotateDegree = 180;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotateDegree = 90;
                }
                if (rotateDegree != -1) {
                    Bitmap old = bmp;
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotateDegree);
                    bmp = Bitmap.createBitmap(old, 0, 0, old.getWidth(), old.getHeight(), matrix, true);
                    // The unrotated bitmap is no longer referenced, so it is recycled to free its
                    // pixels at once.
                    old.recycle();
                }
            }
        }
        return bmp;
    }

    /**
     * 图片加载失败，发送一个消息给主线程
     */
    private void notifyLoadingFailed() {
        diskLoadFailed = true;
        // Clears the interrupt flag; an interrupted task posts no failure.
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
