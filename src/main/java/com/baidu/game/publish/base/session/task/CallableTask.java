/*
 * Runs a Callable on the RequestExecutor thread pool and reports its value to a ResultCallback on
 * that pool thread.
 */
package com.baidu.game.publish.base.session.task;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.network.RequestExecutor;

import java.util.concurrent.Callable;

public class CallableTask<T> {

    private Callable<T> task;
    private ResultCallback<T> callback;

    public CallableTask(Callable<T> task, ResultCallback<T> callback) {
        this.task = task;
        this.callback = callback;
    }

    /**
     * A non-null value is reported as code 0 with message ok, a null value as Integer.MIN_VALUE
     * with null message and data; if call throws, the exception is printed and reported as
     * Integer.MIN_VALUE with its message and null data.
     */
    private void runTask() {
        try {
            T value = task.call();
            if (callback == null) {
                return;
            }
            if (value == null) {
                callback.onCallback(Integer.MIN_VALUE, null, null);
            } else {
                callback.onCallback(0, "ok", value);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onCallback(Integer.MIN_VALUE, e.getMessage(), null);
            }
        }
    }

    public void execute() {
        RequestExecutor.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        });
    }

}
