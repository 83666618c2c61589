/*
 * Process-wide loader that shows images in ImageViews without blocking the caller. init builds the
 * configuration with a disk cache under the app cache directory, and only the first configuration
 * set is kept. displayImage sizes the view, derives a cache key and records it for the view, then
 * either shows a memory-cache hit at once or submits a LoadAndDisplayTask to one pool; on a disk
 * miss that task hands a LoadFromNetworkTask to the second pool. Both tasks compare their key with
 * the view's record to notice reuse or cancellation, and all loads of one uri share a lock.
 */
package com.baidu.game.publish.base.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 用于管理异步加载和缓存的Uri图片
 */
public class ImageLoader {

    private static ImageLoader instance;
    private ExecutorService taskExecutor;
    private ExecutorService cachedImageExecutor;
    private ImageLoaderConfig configuration;

    /**
     * Stands in when the caller passes no listener, so later code can call listener methods
     * without null checks.
     */
    private final LoadingListener defaultListener = new EmptyLoadingListener();
    /**
     * Weak keys let the GC drop a uri's entry once no strong reference to that key string remains;
     * a later request then gets a fresh lock.
     */
    private final Map<String, ReentrantLock> urlLocks = new WeakHashMap<String, ReentrantLock>();
    /**
     * Maps a view's hash code to the cache key of its latest request; tasks treat a key mismatch
     * as the view having been reused.
     */
    private final Map<Integer, String> viewKeys = new ConcurrentHashMap<Integer, String>();
    /**
     * Read by both task types at the start of run to decide whether to wait before working.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);

    private ImageLoader() {

    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * 创建线程池，供 {@link #displayImage displayImage(...)} 使用
     */
    private void initExecutors() {
        // A pool is recreated only when absent or shut down, so pools persist across calls;
        // configuration must already be set.
        if (taskExecutor == null || taskExecutor.isShutdown()) {
            taskExecutor = createTaskExecutor();
        }
        if (cachedImageExecutor == null || cachedImageExecutor.isShutdown()) {
            cachedImageExecutor = createCachedImageExecutor();
        }
    }

    private ExecutorService createTaskExecutor() {
        LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
        // Core size equals maximum size over an unbounded queue, so the pool keeps a fixed number
        // of threads and extra tasks wait in line.
        return new ThreadPoolExecutor(configuration.threadPoolSize, configuration.threadPoolSize, 0L,
                TimeUnit.MILLISECONDS, taskQueue, configuration.taskThreadFactory);
    }

    private ExecutorService createCachedImageExecutor() {
        LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<Runnable>();
        return new ThreadPoolExecutor(configuration.cachedThreadPoolSize, configuration.cachedThreadPoolSize, 0L,
                TimeUnit.MILLISECONDS, taskQueue, configuration.cachedThreadFactory);
    }

    /**
     * 计算出当前imageView显示时应有的预期尺寸
     */
    private ImageSize computeImageSize(ImageView imageView) {
        DisplayMetrics displayMetrics = imageView.getContext().getResources().getDisplayMetrics();

        int width = 0;
        int height = 0;

        // Each dimension falls back in turn: an explicit positive layout size, then the view's max
        // size, then the configured max, then the screen. A WRAP_CONTENT width of -2 with no
        // usable max drops through to configuration.maxImageWidth.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null && params.width > 0) {
            width = params.width;
        }
        if (width <= 0) {
            width = getMaxFieldValue(imageView, "mMaxWidth");
        }
        if (width <= 0) {
            width = configuration.maxImageWidth;
        }
        if (width <= 0) {
            width = displayMetrics.widthPixels;
        }

        if (params != null && params.height > 0) {
            height = params.height;
        }
        if (height <= 0) {
            height = getMaxFieldValue(imageView, "mMaxHeight");
        }
        if (height <= 0) {
            height = configuration.maxImageHeight;
        }
        if (height <= 0) {
            height = displayMetrics.heightPixels;
        }

        return new ImageSize(width, height);
    }

    /**
     * 利用反射获取imageView的maxWidth或者maxHeight
     */
    private int getMaxFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // Values of 0 or less and Integer.MAX_VALUE both give 0, which sends the caller to its
            // next fallback; any reflection failure also gives 0.
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 获取url对应的{@link ReentrantLock}
     */
    private ReentrantLock getUrlLock(String url) {
        // Repeated calls with an equal url get the same lock object while its entry lives, and
        // this is what serialises disk and network loads of one uri.
        ReentrantLock lock = urlLocks.get(url);
        if (lock == null) {
            lock = new ReentrantLock();
            urlLocks.put(url, lock);
        }
        return lock;
    }

    /**
     * 初始化ImageLoader
     * 
     * @param context {@link Context}
     */
    public static void init(Context context) {
        // Creates <cache dir>/imagecache/uil-images if needed before the disk cache is built over
        // it.
        File cacheDir = getImageCacheDir(context, "uil-images");
        ImageLoaderConfig config = null;
        try {
            // 磁盘缓存上限 100MB
            config = new ImageLoaderConfig.ConfigBuilder(context).withDiskCache(
                    new DiskImageCache(cacheDir, ImageComponentFactory.createFileNameGenerator(),
                            104857600L)).build();
        } catch (IOException e) {
            // If the sized disk cache cannot be created, the builder's own default disk cache is
            // used instead.
            config = new ImageLoaderConfig.ConfigBuilder(context).build();
            e.printStackTrace();
        }
        // Has effect only on the first call, because setConfiguration ignores later
        // configurations.
        getInstance().setConfiguration(config);
    }

    /**
     * Returns the image cache directory <i>("[app cache dir]/imagecache/[cacheDir]")</i>, creating it if needed.
     * 
     * @param context Application context
     * @param cacheDir Cache directory name
     * @return Cache {@link File directory}
     */
    public static File getImageCacheDir(Context context, String cacheDir) {
        File appCacheDir = new File(getDefaultCacheDir(context), cacheDir);
        ensureDirectory(appCacheDir);
        return appCacheDir;
    }

    private static File getDefaultCacheDir(Context context) {
        File internalCacheDir = new File(context.getCacheDir(), "imagecache");
        ensureDirectory(internalCacheDir);
        return internalCacheDir;
    }

    public static void ensureDirectory(File dir) {
        if (dir.exists()) {
            // A plain file in the way is deleted so the directory can take its place.
            if (dir.isFile()) {
                dir.delete();
                dir.mkdirs();
            }
        } else {
            dir.mkdirs();
        }
    }

    /**
     * 给ImageLoader设置configuration {@link ImageLoaderConfig}
     * 只能设置 一次
     * 
     * @param configuration {@link ImageLoaderConfig configuration}
     */
    public synchronized void setConfiguration(ImageLoaderConfig configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("ImageLoaderConfiguration 不能为空");
        }
        if (this.configuration == null) {
            this.configuration = configuration;
        }
    }

    /**
     * 在imageView上显示由loader异步获取的图片
     * 
     * @param uri 图片的uri（网络或者本地） {@code "file:///mnt/sdcard/image.png"}
     * @param imageView {@link ImageView} 用于加载 {@link Bitmap}
     * @param listener {@link LoadingListener} used for display loading process.
     *            Listener fires events on UI thread if this method is called from UI thread.
     */
    public void displayImage(String uri, ImageView imageView, LoadingListener listener) {
        displayImage(uri, imageView, null, listener);
    }

    /**
     * 在imageView上显示由loader异步获取的图片
     * 
     * @param uri 图片的uri（网络或者本地）
     * @param imageView {@link ImageView} 用于加载 {@link Bitmap}
     * @param options {@link DisplayOptions} options for displaying image
     * @param listener {@link LoadingListener} 用于监听加载过程
     *            Listener fires events on UI thread if this method is called from UI thread.
     */
    public void displayImage(String uri, ImageView imageView, DisplayOptions options, LoadingListener listener) {
        if (configuration == null) {
            throw new RuntimeException("ImageLoaderConfiguration 没有被初始化");
        }
        if (imageView == null) {
            return;
        }
        if (listener == null) {
            listener = defaultListener;
        }
        if (options == null) {
            options = configuration.defaultOptions;
        }
        // An empty uri clears the view's record, so any task still running for it sees a mismatch
        // and stops; the view is blanked and completion is reported with null.
        if (uri == null || uri.length() == 0) {
            viewKeys.remove(imageView.hashCode());
            listener.onLoadingStarted();
            imageView.setImageBitmap(null);
            listener.onLoadingComplete(null);
            return;
        }

        ImageSize targetSize = computeImageSize(imageView);
        String cacheKey = CacheKeyBuilder.generateKey(uri, targetSize, options);
        // Overwrites the previous key for this view, which makes older tasks for the same view
        // cancel themselves.
        viewKeys.put(imageView.hashCode(), cacheKey);

        Bitmap bmp = configuration.memoryCache.get(cacheKey);
        // A recycled bitmap cannot be drawn, so it is treated as a miss and reloaded.
        if (bmp != null && !bmp.isRecycled()) {
            listener.onLoadingStarted();
            imageView.setImageBitmap(bmp);
            listener.onLoadingComplete(bmp);
        } else {
            listener.onLoadingStarted();
            initExecutors();
            LoadingInfo imageLoadingInfo = new LoadingInfo(uri, imageView, targetSize, options, listener,
                    getUrlLock(uri));
            // The Handler binds to the calling thread's Looper, so results and callbacks are
            // posted back to that thread; this must therefore run on a thread with a Looper,
            // normally the UI thread.
            LoadAndDisplayTask displayTask = new LoadAndDisplayTask(configuration, imageLoadingInfo, new Handler(),
                    taskExecutor);
            // 任务丢给cachedImageExecutor线程池分配
            cachedImageExecutor.submit(displayTask);
        }
    }

    public String getCacheKeyForView(ImageView imageView) {
        // Returns the cache key recorded for the view, or null when none is recorded.
        return viewKeys.get(imageView.hashCode());
    }

    public void cancelDisplayTask(ImageView imageView) {
        // Only forgets the view's key; running tasks notice the missing key at their next check
        // and drop their result.
        viewKeys.remove(imageView.hashCode());
    }

    public AtomicBoolean getPaused() {
        return paused;
    }
}
