/*
 * Stream helpers: a buffered copy that reports progress and may stop early, a drain-and-close, and
 * a close that swallows errors.
 */
package com.baidu.game.publish.base.imageloader;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 关闭流的静默工具类
 *
 */
public final class IoUtils {

    public interface ProgressListener {
        /**
         * 复制进度回调
         * 
         * @param completedBytesNum Completed byte number-单位：byte
         * @param totalByteNum  the number of all byte to copy-单位：byte
         * @return true表示可以继续下载其余的，false表示打断复制
         */
        boolean onBytesCopied(int completedBytesNum, int totalByteNum);
    }

    /**
     * 将字节从流inputStream中复制到outputStream中
     * 
     * @param listener Listener for receiving completed byte number
     * @param bufferSize Size of byte-buffer that is used for copying byte
     * @return true 复制成功，可以继续下载，false 其他
     */
    public static boolean copyStream(InputStream is, OutputStream os, ProgressListener listener, int bufferSize)
            throws IOException {
        int current = 0;
        // available() is only an estimate and may be 0, so progress totals are approximate.
        int total = is.available();
        if (total <= 0) {
            // 设置为500K
            total = 512000;
        }
        final byte[] bytes = new byte[bufferSize];
        // The listener sees 0 bytes once before any read and can stop the copy there.
        if (isCopyStopped(listener, current, total)) {
            return false;
        }
        int read;
        while ((read = is.read(bytes, 0, bufferSize)) != -1) {
            os.write(bytes, 0, read);
            current += read;
            if (isCopyStopped(listener, current, total)) {
                return false;
            }
        }
        // Neither stream is closed here; the caller owns both.
        os.flush();
        return true;
    }

    private static boolean isCopyStopped(ProgressListener listener, int current, int total) {
        // The copy stops only when the listener returns false and less than 75% is done; with
        // total 1000, a refusal at 800 bytes computes 80 and the copy goes on.
        return listener != null && !listener.onBytesCopied(current, total) && current * 100 / total < 75;
    }

    /**
     * 从{@linkplain InputStream stream}读取字节并关闭
     */
    public static void readAndClose(InputStream is) {
        final byte[] bytes = new byte[32768];
        try {
            while (true) {
                // Data read is discarded; only reaching end of stream matters.
                if (is.read(bytes, 0, 32768) == -1) {
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeSilently(is);
        }
    }

    /**
     * 关闭{@link Closeable};忽略错误
     * 
     * @param closeable Object to close
     */
    public static void closeSilently(Closeable closeable) {
        try {
            // Null is accepted and ignored; close failures are only printed.
            if (closeable != null) {
            	closeable.close();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
}
