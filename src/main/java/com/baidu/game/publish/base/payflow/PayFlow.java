/*
 * Empty marker interface; DefaultPayFlow implements it but declares its own methods.
 */
package com.baidu.game.publish.base.payflow;

public interface PayFlow {
}
