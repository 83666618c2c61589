/*
 * Makes the executors the protocol layer runs its background work on: RequestExecutor's callback
 * pool, where the session set-up runs one request at a time; a new one for RetryScheduler each time
 * the old one was shut down; and the one shared executor JsonFileLoader reads and writes files on.
 * Each runs its tasks in order on a single daemon thread, so none keeps the process alive.
 */
package com.baidu.game.publish.base.network.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ExecutorProvider {

    private static ExecutorService executorService;

    private ExecutorProvider() {
    }

    private static final ThreadFactory DAEMON_FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "bdp-executor");
            t.setDaemon(true);
            return t;
        }
    };

    public static ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor(DAEMON_FACTORY);
    }

    public static ExecutorService newExecutor() {
        return Executors.newSingleThreadExecutor(DAEMON_FACTORY);
    }

    public static synchronized ExecutorService getExecutorService() {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor(DAEMON_FACTORY);
        }
        return executorService;
    }
}
