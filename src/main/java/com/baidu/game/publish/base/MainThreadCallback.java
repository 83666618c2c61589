/*
 * Hands a callback's result on to the main thread.
 */
package com.baidu.game.publish.base;

import android.os.Handler;
import android.os.Looper;

public class MainThreadCallback<T> implements ResultCallback<T> {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final ResultCallback<T> callback;

    private MainThreadCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public static <T> ResultCallback<T> wrap(ResultCallback<T> callback) {
        return callback == null || callback instanceof MainThreadCallback ? callback : new MainThreadCallback<T>(callback);
    }

    @Override
    public void onCallback(final int resultCode, final String resultDesc, final T entity) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onCallback(resultCode, resultDesc, entity);
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callback.onCallback(resultCode, resultDesc, entity);
            }
        });
    }
}
