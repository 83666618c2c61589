/*
 * Keeps decoded bitmaps in memory up to a byte budget and evicts the least recently used entries
 * once a put pushes the total over it. The map is access-ordered, so each get or put moves an
 * entry to the tail and the head is the stalest one.
 */
package com.baidu.game.publish.base.imageloader;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMemoryCache implements ImageCache {
    private final LinkedHashMap<String, Bitmap> map;
    private int maxSize;
    private int size;

    public LruMemoryCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    }

    private void trimToSize(int maxSize) {
        while (true) {
            String key;
            Bitmap value;
            synchronized (this) {
                // A size below zero, or a nonzero size with an empty map, means the byte count has
                // drifted from the map contents.
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }

                if (size <= maxSize || map.isEmpty()) {
                    break;
                }

                // Evicts one head entry per loop pass, taking the lock again each time, until the
                // total fits. Example: a budget of 1,000,000 bytes holding four 300,000-byte
                // bitmaps (1,200,000 in all) drops one entry and stops at 900,000.
                Map.Entry<String, Bitmap> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                size -= sizeOf(key, value);
            }
        }
    }

    private int sizeOf(String key, Bitmap value) {
        // Bytes per row times row count, e.g. 400-byte rows by 300 rows count as 120,000.
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public final Bitmap get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        synchronized (this) {
            return map.get(key);
        }
    }

    @Override
    public final boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        synchronized (this) {
            size += sizeOf(key, value);
            Bitmap previous = map.put(key, value);
            if (previous != null) {
                // The replaced bitmap's bytes are subtracted, so a key overwritten with the same
                // bitmap is still counted once.
                size -= sizeOf(key, previous);
            }
        }
        // Trimming runs after the lock is released, so another thread can briefly see the cache
        // over budget.
        trimToSize(maxSize);
        return true;
    }
}
