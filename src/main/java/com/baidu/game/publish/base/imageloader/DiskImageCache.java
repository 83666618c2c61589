package com.baidu.game.publish.base.imageloader;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DiskImageCache implements DiskCache {
    protected final KeyGenerator keyGenerator;
    protected DiskLruCache diskCache;

    public static final Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    /**
     * Used both as the BufferedOutputStream size and as the chunk size passed to
     * IoUtils.copyStream.
     */
    protected int bufferSize = 32 * 1024; // 32 Kb

    public DiskImageCache(File cacheDir, KeyGenerator keyGenerator, long cacheMaxSize)
            throws IOException {
        this(cacheDir, null, keyGenerator, cacheMaxSize, 0);
    }


    public DiskImageCache(File cacheDir, File backupCacheDir, KeyGenerator keyGenerator, long cacheMaxSize, int cacheMaxFileCount)
            throws IOException {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cache dir 为空");
        }
        if (cacheMaxSize < 0) {
            throw new IllegalArgumentException("cacheMaxSize 不能小于0");
        }
        if (cacheMaxFileCount < 0) {
            throw new IllegalArgumentException("cacheMaxFileCount 不能小于0");
        }
        if (keyGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator 不能为空");
        }
        // A limit of zero means unlimited: size becomes Long.MAX_VALUE and file count becomes
        // Integer.MAX_VALUE.
        if (cacheMaxSize == 0) {
            cacheMaxSize = Long.MAX_VALUE;
        }
        if (cacheMaxFileCount == 0) {
            cacheMaxFileCount = Integer.MAX_VALUE;
        }
        this.keyGenerator = keyGenerator;
        openCache(cacheDir, backupCacheDir, cacheMaxSize, cacheMaxFileCount);
    }

    private void openCache(File cacheDir, File backupCacheDir, long cacheMaxSize, int cacheMaxFileCount) throws IOException {
        try {
            diskCache = DiskLruCache.open(cacheDir, 1, 1, cacheMaxSize, cacheMaxFileCount);
        } catch (IOException e) {
            e.printStackTrace();
            if (backupCacheDir != null) {
                openCache(backupCacheDir, null, cacheMaxSize, cacheMaxFileCount);
            }
            if (diskCache == null) {
                throw e;
            }
        }
    }

    @Override
    public File getFile(String imageUri) {
        DiskLruCache.Snapshot snapshot = null;
        try {
            snapshot = diskCache.get(toCacheKey(imageUri));
            // Entries carry one value at index 0. The snapshot is closed in finally whether or not
            // a file was found, and an IOException yields null.
            return snapshot != null ? snapshot.getFile(0) : null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) {
                snapshot.close();
            }
        }
        return null;
    }


    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.ProgressListener listener) throws IOException {
        DiskLruCache.Editor editor = diskCache.edit(toCacheKey(imageUri));
        if (editor == null) {
            return false;
        }

        BufferedOutputStream os = new BufferedOutputStream(editor.newOutputStream(0), bufferSize);
        boolean copied;
        try {
            copied = IoUtils.copyStream(imageStream, os, listener, bufferSize);
        } catch (Throwable e) {
            IoUtils.closeSilently(os);
            editor.abort();
            throw e;
        }
        IoUtils.closeSilently(os);
        // A false copy result aborts the edit instead of committing it, and that false is
        // returned.
        if (copied) {
            editor.commit();
        } else {
            editor.abort();
        }
        return copied;
    }


    public String toCacheKey(String imageUri) {
        boolean isHttpImage = false;
        if (imageUri.contains("http://")) {
            isHttpImage = true;
        } else if (imageUri.contains("https://")) {
            isHttpImage = true;
        }
        if (isHttpImage) {
            return keyGenerator.generate(imageUri);
        } else {
            return imageUri;
        }
    }
}
