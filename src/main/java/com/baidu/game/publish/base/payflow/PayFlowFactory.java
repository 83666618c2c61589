/*
 * Lazily created singleton that builds a pay flow by reflection through a no-argument constructor:
 * CN loads EnterCashierCtrlFlow and GLOBAL loads GooglePlayFlow. Any failure falls back to a plain
 * DefaultPayFlow, so a non-null type always yields a non-null flow.
 */
package com.baidu.game.publish.base.payflow;

import java.lang.reflect.Constructor;

public class PayFlowFactory {

    /**
     * Holder idiom: the JVM's class initialization creates INSTANCE once, on the first getInstance
     * call.
     */
    private static final class InstanceHolder {
        static final PayFlowFactory INSTANCE = new PayFlowFactory();
    }

    private PayFlowFactory() {
    }

    public static PayFlowFactory getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 支付模式
     */
    public static enum PayFlowType {
        CN, GLOBAL
    }

    /**
     * 创建支付流程
     *
     * @param type 国内或者国际
     * @return PayFlow 实例
     */
    public DefaultPayFlow createFlow(PayFlowType type) {
        if (type == PayFlowType.CN) {
            DefaultPayFlow payFlow = null;
            try {
                Class<?> clz = Class.forName("com.baidu.game.publish.pay.EnterCashierCtrlFlow");
                Constructor<?> constructor = clz.getDeclaredConstructor();
                // A missing class, an absent constructor, or a class that is not a DefaultPayFlow
                // subtype (a ClassCastException) all land in the catch and leave payFlow null.
                payFlow = (DefaultPayFlow) constructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (payFlow == null) {
                payFlow = new DefaultPayFlow();
            }
            return payFlow;
        } else if (type == PayFlowType.GLOBAL) {
            DefaultPayFlow payFlow = null;
            try {
                Class<?> clz = Class.forName("com.baidu.game.publish.pay.GooglePlayFlow");
                Constructor<?> constructor = clz.getDeclaredConstructor();
                payFlow = (DefaultPayFlow) constructor.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (payFlow == null) {
                payFlow = new DefaultPayFlow();
            }
            return payFlow;
        } else {
            // Reached only for a null type, since the enum has just two constants.
            throw new RuntimeException("PayFlowType is null");
        }
    }
}
