/*
 * Declares one hook, onDone, which takes no arguments and returns nothing, for implementers to
 * supply.
 */
package com.baidu.game.publish.base.account;

public interface Callback {
    void onDone();
}
