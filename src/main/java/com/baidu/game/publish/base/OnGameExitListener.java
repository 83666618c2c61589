/*
 * Listener with one no-argument method, onGameExit, for the game's exit.
 */
package com.baidu.game.publish.base;

public interface OnGameExitListener {
	
	void onGameExit();
	
}
