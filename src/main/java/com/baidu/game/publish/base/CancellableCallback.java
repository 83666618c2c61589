/*
 * A callback that stops handing results on once cancel() is called.
 */
package com.baidu.game.publish.base;

import com.baidu.game.publish.base.session.task.Cancellable;

public class CancellableCallback<T> implements ResultCallback<T>, Cancellable {

    private volatile ResultCallback<T> callback;

    private CancellableCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public static <T> CancellableCallback<T> wrap(ResultCallback<T> callback) {
        return new CancellableCallback<T>(callback);
    }

    @Override
    public void cancel() {
        callback = null;
    }

    @Override
    public void onCallback(int resultCode, String resultDesc, T entity) {
        ResultCallback<T> cb = callback;
        if (cb != null) {
            cb.onCallback(resultCode, resultDesc, entity);
        }
    }
}
