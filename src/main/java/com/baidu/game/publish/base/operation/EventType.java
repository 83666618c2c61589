/*
 * Events a dispatcher can be handed for an operation view (none is handled yet).
 */
package com.baidu.game.publish.base.operation;

public enum EventType {
}
