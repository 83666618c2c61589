package com.baidu.game.publish.base.imageloader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * 用于下载图片的接口，包括网络上的图片和本地的图片
 * 
 * @see ImageLoader
 */
public abstract class ImageDownloader {

    /**
     * 获取file或者网络的图片
     * @param uri 图片文件的本地路径或者网络链接
     * @return 图片文件的{@link InputStream} {@code null}
     */
    public InputStream getStream(String uri) throws IOException {
        // A null or unrecognised uri classifies as UNKNOWN and so reaches the fallback rather than
        // failing here.
        switch (UriScheme.fromUri(uri)) {
            case HTTP:
            case HTTPS:
                return fetchStream(uri);
            case FILE:
                return getStreamFromFile(uri);
            default:
                return getStreamFallback(uri);
        }
    }

    /**
     * 在网络上获取图片
     * 
     * @param imageUri 图片的网络地址，可能是http，也可以是https
     * @return {@link InputStream} 图片的二进制流
     * @throws IOException if some I/O error occurs during network requests or stream processing
     */
    protected abstract InputStream fetchStream(String imageUri) throws IOException;

    /**
     * 获取本地的图片
     * 
     * @param imageUri 图片的路径
     * @return {@link InputStream} 图片的二进制流
     */
    protected InputStream getStreamFromFile(String imageUri) throws IOException {
        String filePath = UriScheme.FILE.extractPath(imageUri);
        return new BufferedInputStream(new FileInputStream(filePath), 32768);
    }

    /**
     * 当图片不是本地或者网络的时候调用，可以重写这个方法
     * 
     * @param imageUri 用于加载的图片的URI
     * @return Null by default
     */
    protected InputStream getStreamFallback(String imageUri) throws IOException {
        return null;
    }

    /**
     * 图片Uri scheme 的封装
     */
    public enum UriScheme {

        HTTP("http"), HTTPS("https"), FILE("file"), UNKNOWN("");

        private String scheme;
        private String uriPrefix;

        UriScheme(String scheme) {
            this.scheme = scheme;
            uriPrefix = scheme + "://";
        }

        public static UriScheme fromUri(String uri) {
            if (uri != null) {
                for (UriScheme s : values()) {
                    if (s.matchesScheme(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        private boolean matchesScheme(String uri) {
            return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
        }

        public String toUri(String path) {
            return uriPrefix + path;
        }

        public String extractPath(String uri) {
            if (matchesScheme(uri)) {
                // The cut is made by prefix length on the original string, so the path keeps its
                // case even though the scheme match ignored case.
                return uri.substring(uriPrefix.length());
            }
            throw new IllegalArgumentException("没有和uri匹配的scheme");
        }
    }
}
