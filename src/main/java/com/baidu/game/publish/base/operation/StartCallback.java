/*
 * Result of starting the operation module.
 */
package com.baidu.game.publish.base.operation;

public interface StartCallback {
    void onResult(int result);
}
