/*
 * Abstract base for account tasks: start and finish hooks do nothing unless overridden, and cancel
 * is final and does nothing.
 */
package com.baidu.game.publish.base.account.task;

import android.content.Context;

import com.baidu.game.publish.base.session.task.AbstractTask;

/**
 * @desc 帐号操作任务的基类。
 */
public abstract class BaseAccountTask extends AbstractTask {


    public BaseAccountTask(Context context) {
        super(context);
    }

    protected void onStart(Context context) {

    }

    protected void onFinish(Context context) {
    }

    @Override
    public final void cancel() {
        //空实现，子类不可重写。
    }

}
