/*
 * Provides a no-op dispatcher: dispatchEvent ignores every event, and start reports a fixed result
 * of 1 to its callback at once, on the calling thread.
 */
package com.baidu.game.publish.base.operation.dispatcher;

import android.content.Context;

import com.baidu.game.publish.base.operation.EventType;
import com.baidu.game.publish.base.operation.StartCallback;
import com.baidu.game.publish.base.operation.OperationStarter;
import com.baidu.game.publish.base.operation.ViewType;

public class DefaultDispatcher implements OperationStarter, Callback {

    public void dispatchEvent(ViewType target, EventType eventType, Object eventParam, int eventId) {
        // 暂不处理任何事件
        switch (eventType) {
            default:
                break;
        }
    }

    @Override
    public void start(Context context, StartCallback callBack) {
       // The callback runs synchronously before start returns, and a null callBack throws
       // NullPointerException.
       callBack.onResult(1);
    }
}
