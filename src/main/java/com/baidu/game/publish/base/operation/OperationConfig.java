/*
 * Static settings of the operation module: the announcement server address (on the same hosts as
 * base/Constant, switched with it by setZiAn) and the landscape flag the announcement answer gives.
 */
package com.baidu.game.publish.base.operation;

public class OperationConfig {
    /** 公告接口地址 */
    public static volatile String announceUrl = "https://sdk-api.example/union/game/call";

    /** 服务器下发的横屏标记，1为横屏面板 */
    public static volatile int landscapeFlag = 0;

    public static void setZiAn(boolean isZian) {
        if (isZian) {
            announceUrl = "https://overseas-api.example/union/game/call";
        } else {
            announceUrl = "https://sdk-api.example/union/game/call";
        }
    }
}
