/*
 * How one image is shown: the processor that puts the bitmap into its view, an optional
 * post-processor applied after decoding, and the BitmapFactory options for decoding.
 */
package com.baidu.game.publish.base.imageloader;

import android.graphics.BitmapFactory;

public final class DisplayOptions {
    private final BitmapProcessor displayer;
    private final BitmapProcessor postProcessor;
    private final BitmapFactory.Options decodeOptions;

    private DisplayOptions(BitmapProcessor displayer, BitmapProcessor postProcessor,
                           BitmapFactory.Options decodeOptions) {
        this.displayer = displayer;
        this.postProcessor = postProcessor;
        this.decodeOptions = decodeOptions;
    }

    /**
     * 默认配置：直接显示到ImageView，显示器兼作后处理（原图不变），结果进入内存缓存
     */
    public static DisplayOptions createDefault() {
        BitmapProcessor displayer = ImageComponentFactory.createBitmapProcessor();
        return new DisplayOptions(displayer, displayer, new BitmapFactory.Options());
    }

    public BitmapProcessor getDisplayer() {
        return displayer;
    }

    public boolean hasPostProcessor() {
        return postProcessor != null;
    }

    public BitmapProcessor getPostProcessor() {
        return postProcessor;
    }

    public BitmapFactory.Options getDecodeOptions() {
        return decodeOptions;
    }
}
