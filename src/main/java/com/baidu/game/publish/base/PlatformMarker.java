package com.baidu.game.publish.base;

/**
 * 标识接口
 */
public interface PlatformMarker {

}
