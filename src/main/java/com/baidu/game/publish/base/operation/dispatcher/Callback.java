/*
 * Declares an empty marker interface with no methods, implemented by dispatchers.
 */
package com.baidu.game.publish.base.operation.dispatcher;

public interface Callback {
}
