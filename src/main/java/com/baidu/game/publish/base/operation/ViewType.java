/*
 * The operation views an OperationActivity can host.
 */
package com.baidu.game.publish.base.operation;

public enum ViewType {
    /** 悬浮窗的H5面板 */
    FLOAT_WEB_VIEW,
    /** 公告 */
    ANNOUNCE
}
