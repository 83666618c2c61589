/*
 * Enumerates the modes by which a decoded image may be scaled toward its target size.
 */
package com.baidu.game.publish.base.imageloader;

/**
 * 图片的伸缩模式<br />
 */
public enum ScaleType {

    /**废弃 */
    @Deprecated
    POWER_OF_2,
    IN_SAMPLE_POWER_OF_2,
    /**废弃*/
    @Deprecated
    EXACT,
    IN_SAMPLE_INT,
    EXACTLY,
    EXACTLY_STRETCHED
}
