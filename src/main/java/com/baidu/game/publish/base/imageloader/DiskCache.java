/*
 * Stores an image stream under a key with progress reporting and maps a key to its file.
 */
package com.baidu.game.publish.base.imageloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiskCache {
    boolean save(String key, InputStream is, IoUtils.ProgressListener listener)
            throws IOException;

    File getFile(String key);
}
