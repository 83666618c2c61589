/*
 * Turns an image uri into the name its file gets in the disk cache.
 */
package com.baidu.game.publish.base.imageloader;

public interface KeyGenerator {
    String generate(String key);
}
