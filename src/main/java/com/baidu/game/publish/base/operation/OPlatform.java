/*
 * Lets the web pages of the operation module update the unread badge of the floating button.
 */
package com.baidu.game.publish.base.operation;

import com.baidu.game.publish.base.operation.view.BaseFloatWindow;
import com.baidu.game.publish.base.utils.Scheduler;

public final class OPlatform {

    /**
     * 刷新悬浮窗未读消息数，JS线程调用，切到主线程处理
     */
    public static void refreshSuspendWindowMessage(final int count) {
        Scheduler.post(new Runnable() {
            @Override
            public void run() {
                BaseFloatWindow floatWindow = OPHelper.floatWindow;
                if (floatWindow != null) {
                    floatWindow.setUnread(count);
                }
            }
        });
    }
}
