/*
 * Uploads performance tags in the background, retrying a failed upload after 0, 1, 3 and 9
 * seconds. Plain sends join one shared pending queue that a delayed flush drains and uploads as a
 * batch; retry sends carry their own tag list through a separate chain of attempts. Each attempt
 * is posted on the main-thread handler after its delay and then handed to the executor, where the
 * request runs synchronously. shutdown empties the queue and stops the executor, and init replaces
 * a terminated executor.
 */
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

    /**
     * Delay in milliseconds before each attempt, indexed by retryIndex; its four entries cap each
     * chain at four attempts.
     */
    private static List<Long> retryDelays = new ArrayList<Long>(4);

    private ExecutorService executor = ExecutorProvider.newExecutor();
    /**
     * Guards pendingTags, which executor threads and callers' threads both change.
     */
    private Object lock = new Object();

    private List<PerformanceTag> pendingTags = new ArrayList<PerformanceTag>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because executor threads write it while callers of send read it; it starts at
     * construction time.
     */
    private volatile long lastSendTime = SystemClock.elapsedRealtime();

    static {
        Collections.addAll(retryDelays, new Long[]{0L, 1000L, 3000L, 9000L});
    }

    private RetryScheduler() {

    }

    private static RetryScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs ensureExecutor on the main thread, posting to it when called from elsewhere, so the
     * executor field is replaced on the same thread that FlushTask and RetrySender read it from.
     */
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
            executor = ExecutorProvider.newExecutor();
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

    /**
     * Discards pending tags without sending them, then interrupts running uploads; tasks see that
     * interrupt through isCancelled.
     */
    private void shutdownInternal() {
        takePendingTags();
        executor.shutdownNow();
    }

    public static void init(Context context) {

        getInstance().ensureExecutorOnMainThread();
    }

    public static void send(Context context, PerformanceTag tag) {

        // The application context is kept rather than the caller's, because it travels into
        // delayed tasks.
        getInstance().enqueueSend(context.getApplicationContext(), tag);
    }

    public static void sendWithRetry(Context context, PerformanceTag tag) {

        getInstance().enqueueRetry(context.getApplicationContext(), tag);
    }

    public static void sendPending(Context context) {
        // A null tag adds nothing and only posts an immediate flush of whatever is already
        // pending.
        send(context, null);
    }

    public static void shutdown() {
        getInstance().shutdownOnMainThread();
    }

    private void enqueueSend(Context context, PerformanceTag tag) {
        List<PerformanceTag> tags = null;
        if (tag != null) {
            tags = new ArrayList<PerformanceTag>(1);
            tags.add(tag);
        }
        scheduleSend(context, 0, tags);
    }

    private void enqueueRetry(Context context, PerformanceTag tag) {
        List<PerformanceTag> tags = null;
        if (tag != null) {
            tags = new ArrayList<PerformanceTag>(1);
            tags.add(tag);
        }
        postRetry(context, 0, tags);
    }

    private boolean addPendingTags(List<PerformanceTag> tags) {
        boolean wasEmpty;
        synchronized (lock) {
            wasEmpty = pendingTags.size() == 0;
            pendingTags.addAll(tags);
        }
        return wasEmpty;
    }

    private List<PerformanceTag> takePendingTags() {
        List<PerformanceTag> pending;
        synchronized (lock) {
            // Swaps in a new list so the caller can use the taken one outside the lock while
            // others keep adding.
            pending = pendingTags;
            pendingTags = new ArrayList<PerformanceTag>();
        }
        return pending;
    }

    private static boolean trySend(Context context, int retryIndex, List<PerformanceTag> tags) {

        ProtocolRequest request = TagUploadRequest.create(context, retryIndex, tags);

        // The request runs to completion on the calling executor thread before its result code is
        // read; zero means success.
        RequestExecutor.create().performRequest(request, null);

        return request.getResultCode() == 0;
    }

    private void scheduleSend(final Context context, final int retryIndex,
                              final List<PerformanceTag> tags) {

        // Past the last delay the chain ends; tags passed here are then neither queued nor sent.
        if (retryIndex >= retryDelays.size()) {
            return;
        }

        if (tags != null && tags.size() > 0) {
            if (retryIndex == 0) {
                // A flush is already pending unless the queue was empty or the last send is old
                if (!addPendingTags(tags)) {
                    // Example: a send 10 seconds after the last upload, with tags already queued,
                    // returns here and rides on the flush already posted; after 25 seconds it
                    // posts its own flush.
                    if ((SystemClock.elapsedRealtime() - lastSendTime) < (25 * 1000)) {
                        return;
                    }
                }
            } else {
                // Retries requeue the failed list, which merges with any tags added since.
                addPendingTags(tags);
            }
        }

        // The flush runs on the main looper after this attempt's delay and then moves the work to
        // the executor.
        handler.postDelayed(new FlushTask(context, retryIndex), retryDelays.get(retryIndex));
    }

    private void postRetry(final Context context, final int retryIndex,
                           final List<PerformanceTag> tags) {

        if (retryIndex >= retryDelays.size()) {
            return;
        }

        handler.postDelayed(new RetrySender(context, retryIndex, tags),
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

            List<PerformanceTag> list = takePendingTags();
            if (list.size() <= 0) {
                return;
            }

            // Without a session the tags go back to the queue and no retry is posted; they wait
            // for the next flush.
            if (SessionManager.getInstance().getSession() == null) {
                addPendingTags(list);
                return;
            }

            lastSendTime = SystemClock.elapsedRealtime();
            if (trySend(context, retryIndex, list)) {
                return;
            }

            if (isCancelled()) {
                return;
            }
            // Example: failing at index 0 posts the next flush after 1000 ms, then 3000 ms, then
            // 9000 ms; a failure at index 3 ends the chain.
            retryIndex++;

            scheduleSend(context, retryIndex, list);
        }

        @Override
        public void run() {
            // Once the executor has terminated the flush is dropped, and queued tags stay where
            // they are.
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
        private List<PerformanceTag> tags;

        RetrySender(Context context, int retryIndex, List<PerformanceTag> tags) {
            this.context = context;
            this.retryIndex = retryIndex;
            this.tags = tags;
        }

        private boolean isCancelled() {
            if (Thread.currentThread().isInterrupted()) {
                return true;
            }

            return false;
        }

        /**
         * Unlike a flush, a retry chain sends only its own list and never reads the shared queue.
         */
        private void sendRequest() {

            if (isCancelled()) {
                return;
            }

            if (tags.size() <= 0) {
                return;
            }

            // Without a session the upload goes through a RequestTask instead, and a non-zero
            // result moves the tags into the shared queue for a later flush; no further retry is
            // posted.
            if (SessionManager.getInstance().getSession() == null) {
                TagUploadRequest tagRequest = TagUploadRequest.create(context, retryIndex,
                        tags);

                RequestTask<Void> requestTask = new RequestTask<Void>(context, tagRequest,
                        new ResultCallback<Void>() {

                            @Override
                            public void onCallback(int resultCode, String resultDesc, Void result) {

                                if (resultCode != 0) {
                                    addPendingTags(tags);
                                }
                            }
                        });

                new TaskRunner(context, requestTask).start();

                return;
            }

            lastSendTime = SystemClock.elapsedRealtime();
            if (trySend(context, retryIndex, tags)) {
                return;
            }

            if (isCancelled()) {
                return;
            }
            retryIndex++;

            // Each retry gets the same list and the next delay; after the fourth attempt postRetry
            // stops.
            postRetry(context, retryIndex, tags);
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
        /**
         * Created on first use of getInstance, through the holder class's initialization.
         */
        static final RetryScheduler INSTANCE = new RetryScheduler();
    }
}
