package com.baidu.game.publish.base.tag;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.network.SessionManager;
import com.baidu.game.publish.base.session.task.RequestTask;
import com.baidu.game.publish.base.session.task.TaskRunner;
import com.baidu.game.publish.base.network.executor.ExecutorProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Utility to send Pending Tags
 */

public class RetryScheduler {

    private static List<Long> retryDelays = new ArrayList<Long>(4);

    private ExecutorService executor = ExecutorProvider.newExecutor();
    private Object lock = new Object();

    private List<PerformanceTag> pendingCallbacks = new ArrayList<PerformanceTag>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile long lastSendTime = SystemClock.elapsedRealtime();

    static {
        Collections.addAll(retryDelays, new Long[]{0L, 1000L, 3000L, 9000L});
    }

    private RetryScheduler() {

    }

    private static RetryScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void ensureExecutorOnMainThread() {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ensureExecutor();
                }
            });
        } else {
            ensureExecutor();
        }
    }

    private void ensureExecutor() {
        if (executor.isTerminated()) {
            executor = com.baidu.game.publish.base.network.executor.ExecutorProvider.newExecutor();
        }
    }

    private void shutdownOnMainThread() {

        if (Looper.getMainLooper() != Looper.myLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    shutdownInternal();
                }
            });
        } else {
            shutdownInternal();
        }
    }

    private void shutdownInternal() {
        takePendingCallbacks();
        executor.shutdownNow();
    }

    public static void init(Context context) {

        getInstance().ensureExecutorOnMainThread();
    }

    public static void send(Context context, PerformanceTag tag) {

        getInstance().enqueueSend(context.getApplicationContext(), tag);
    }

    public static void sendWithRetry(Context context, PerformanceTag tag) {

        getInstance().enqueueRetry(context.getApplicationContext(), tag);
    }

    public static void sendWithoutCallback(Context context) {
        send(context, null);
    }

    public static void shutdown() {
        getInstance().shutdownOnMainThread();
    }

    private void enqueueSend(Context context, PerformanceTag tag) {
        List<PerformanceTag> callbacks = null;
        if (tag != null) {
            callbacks = new ArrayList<PerformanceTag>(1);
            callbacks.add(tag);
        }
        scheduleSend(context, 0, callbacks);
    }

    private void enqueueRetry(Context context, PerformanceTag tag) {
        List<PerformanceTag> callbacks = null;
        if (tag != null) {
            callbacks = new ArrayList<PerformanceTag>(1);
            callbacks.add(tag);
        }
        postRetry(context, 0, callbacks);
    }

    private boolean addPendingCallbacks(List<PerformanceTag> tags) {
        boolean res;
        synchronized (lock) {
            res = pendingCallbacks.size() == 0;
            pendingCallbacks.addAll(tags);
        }
        return res;
    }

    private List<PerformanceTag> takePendingCallbacks() {
        List<PerformanceTag> pending;
        synchronized (lock) {
            pending = pendingCallbacks;
            pendingCallbacks = new ArrayList<PerformanceTag>();
        }
        return pending;
    }

    private static boolean trySend(Context context, int retryIndex, List<PerformanceTag> tags) {

        ProtocolRequest request = TagUploadRequest.create(context, retryIndex, tags);

        RequestExecutor.create().performRequest(request, null);

        return request.getResultCode() == 0;
    }

    private void scheduleSend(final Context context, final int retryIndex,
                              final List<PerformanceTag> tags) {

        if (retryIndex >= retryDelays.size()) {
            return;
        }

        if (tags != null && tags.size() > 0) {
            if (retryIndex == 0) {
                // A flush is already pending unless the queue was empty or the last send is old
                if (!addPendingCallbacks(tags)) {
                    if ((SystemClock.elapsedRealtime() - lastSendTime) < (25 * 1000)) {
                        return;
                    }
                }
            } else {
                addPendingCallbacks(tags);
            }
        }

        handler.postDelayed(new FlushTask(context, retryIndex), retryDelays.get(retryIndex));
    }

    private void postRetry(final Context context, final int retryIndex,
                           final List<PerformanceTag> callbacks) {

        if (retryIndex >= retryDelays.size()) {
            return;
        }

        handler.postDelayed(new RetrySender(context, retryIndex, callbacks),
                retryDelays.get(retryIndex));
    }

    private class FlushTask implements Runnable {

        private Context context;
        private int retryIndex;

        FlushTask(Context context, int retryIndex) {
            this.context = context;
            this.retryIndex = retryIndex;
        }

        private boolean isCancelled() {
            if (Thread.currentThread().isInterrupted()) {
                return true;
            }

            return false;
        }

        private void flushAndSend() {

            if (isCancelled()) {
                return;
            }

            List<PerformanceTag> list = takePendingCallbacks();
            if (list.size() <= 0) {
                return;
            }

            if (SessionManager.getInstance().getSession() == null) {
                addPendingCallbacks(list);
                return;
            }

            lastSendTime = SystemClock.elapsedRealtime();
            if (trySend(context, retryIndex, list)) {
                return;
            }

            if (isCancelled()) {
                return;
            }
            retryIndex++;

            scheduleSend(context, retryIndex, list);
        }

        @Override
        public void run() {
            if (executor.isTerminated()) {
                return;
            }

            executor.submit(new Runnable() {

                @Override
                public void run() {

                    flushAndSend();
                }
            });
        }
    }

    private class RetrySender implements Runnable {

        private Context context;
        private int retryIndex;
        private List<PerformanceTag> callbacks;

        RetrySender(Context context, int retryIndex, List<PerformanceTag> callbacks) {
            this.context = context;
            this.retryIndex = retryIndex;
            this.callbacks = callbacks;
        }

        private boolean isCancelled() {
            if (Thread.currentThread().isInterrupted()) {
                return true;
            }

            return false;
        }

        private void sendRequest() {

            if (isCancelled()) {
                return;
            }

            if (callbacks.size() <= 0) {
                return;
            }

            if (SessionManager.getInstance().getSession() == null) {
                TagUploadRequest tagRequest = TagUploadRequest.create(context, retryIndex,
                        callbacks);

                RequestTask<Void> requestTask = new RequestTask<Void>(context, tagRequest,
                        new ResultCallback<Void>() {

                            @Override
                            public void onCallback(int resultCode, String resultDesc, Void result) {

                                if (resultCode != 0) {
                                    addPendingCallbacks(callbacks);
                                }
                            }
                        });

                new TaskRunner(context, requestTask).start();

                return;
            }

            lastSendTime = SystemClock.elapsedRealtime();
            if (trySend(context, retryIndex, callbacks)) {
                return;
            }

            if (isCancelled()) {
                return;
            }
            retryIndex++;

            postRetry(context, retryIndex, callbacks);
        }

        @Override
        public void run() {

            if (executor.isTerminated()) {
                return;
            }

            executor.submit(new Runnable() {

                @Override
                public void run() {

                    sendRequest();
                }
            });
        }
    }

    private static class SingletonHolder {
        static final RetryScheduler INSTANCE = new RetryScheduler();
    }
}
