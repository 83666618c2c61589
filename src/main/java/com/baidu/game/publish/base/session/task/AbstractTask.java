/*
 * Base for work driven by TaskRunner: the runner calls the package-private dispatch methods from
 * any thread, and each posts the matching hook to the main looper. Because all posts go through
 * one main-thread Handler, hooks posted from the same thread run in posting order, which is how
 * onSuccess or onFinally run before onComplete. Each hook is wrapped so an exception is printed
 * rather than thrown on the main thread.
 */
package com.baidu.game.publish.base.session.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class AbstractTask implements Cancellable {

    private Context appContext;

    public AbstractTask(Context context) {
        // Only the application context is kept, and every hook receives it instead of the context
        // passed in.
        this.appContext = context.getApplicationContext();
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    protected abstract void onFailure(Context context, int resultCode, String resultMessage);

    protected abstract void onSuccess(Context context);

    /**
     * No-op by default; TaskRunner fires it when a session already exists.
     */
    protected void onFinally(Context context) {
    }

    protected abstract void onComplete(Context context);

    final void dispatchComplete() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    onComplete(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(r);
    }

    final void dispatchFinally() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    onFinally(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(r);
    }

    final void dispatchFailure(final int resultCode, final String resultMessage) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    onFailure(appContext, resultCode, resultMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(r);
    }

    final void dispatchSuccess() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    onSuccess(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mainHandler.post(r);
    }

}
