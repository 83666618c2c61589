/*
 * Empty abstract supertype that PayOrder and PayOrderInfo extend; it declares no members.
 */
package com.baidu.game.publish.base.payment.model;

public abstract class BasePayModel {
}
