/*
 * Single-method contract for stopping work that runners and tasks expose.
 */
package com.baidu.game.publish.base.session.task;

public interface Cancellable {
    void cancel();
}
