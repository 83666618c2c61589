/*
 * Immutable pixel width and height that a decoded image should fit; ImageLoader derives it from
 * the view and passes it into cache-key generation.
 */
package com.baidu.game.publish.base.imageloader;

/**
 * 制定宽高的单位，基本单位：像素
 *
 * @see ImageDownloader
 */
public class ImageSize {

    private final int width;
    private final int height;

    /**
     * 创建一个{@link ImageSize}
     *
     * @param width 宽
     * @param height 高
     */
    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** 返回imageSize的宽 */
    public int getWidth() {
        return width;
    }

    /** 返回imageSize的高 */
    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        // Formats the size as width x height, for example 480x800.
        return String.format("%sx%s", width, height);
    }
}
