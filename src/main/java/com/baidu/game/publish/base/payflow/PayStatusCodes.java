/*
 * Status names of a payment that the pay flows write into their failure tags: the five payment
 * outcomes (PayResultStatus) and the plain request result (Result).
 */
package com.baidu.game.publish.base.payflow;

public class PayStatusCodes {

    public enum PayResultStatus {

        success,
        fail,
        submit,
        cancel,
        notSupport
        ;
    }

    public enum Result {
        fail
    }
}
