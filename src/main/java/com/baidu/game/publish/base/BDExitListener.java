package com.baidu.game.publish.base;

/**
 * 游戏的退出回调
 */
public interface BDExitListener extends PlatformMarker {

    /**
     * 退出游戏
     */
    void exitGame();


}
