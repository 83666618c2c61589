/*
 * Starts the operation module; the dispatcher answers the start through a StartCallback.
 */
package com.baidu.game.publish.base.operation;

import android.content.Context;

public interface OperationStarter {
    void start(Context context, StartCallback callBack);
}
