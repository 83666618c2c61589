/*
 * Builds a memory-cache key as URI, underscore, width x height, e.g. "a.png" at 100 by 50 gives
 * "a.png_100x50"; unless the displayer's class name equals the plain string checked, that class
 * name is appended to the URI first.
 */
package com.baidu.game.publish.base.imageloader;

public final class CacheKeyBuilder {

    public static String generateKey(String imageUri, ImageSize targetSize, DisplayOptions options){
        if(options.getDisplayer().getClass().getName().equals("SimpleBitmapDisplayer")){
            return String.format("%1$s_%2$dx%3$d",
                    imageUri,
                    targetSize.getWidth(),
                    targetSize.getHeight());
        } else {
            return String.format("%1$s_%2$dx%3$d",
                    imageUri + options.getDisplayer().getClass().getName(),
                    targetSize.getWidth(),
                    targetSize.getHeight());
        }

    }

}
