/*
 * Five payment outcomes, ranging from success and fail to cancel and notSupport.
 */
package com.baidu.game.publish.base.payflow.result;

public enum PayResultStatus {

    success,
    fail,
    submit,
    cancel,
    notSupport
    ;
}
