/*
 * Prepares the encryption session before an AbstractTask runs, then fires the task's hooks. start
 * either finds a session already set and posts onFinally then onComplete, or, on a callback-pool
 * thread, runs the key-exchange request in negotiateSession and then the guest-config request in
 * checkGuest, posting onSuccess then onComplete only when both return code 0. A server failure is
 * posted as onFailure instead. cancel sets a flag that is checked after every blocking request,
 * and it stops the current executor and the task.
 */
package com.baidu.game.publish.base.session.task;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.net.config.AppInitRequest;
import com.baidu.game.publish.base.net.config.RetryableRequest;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.RequestExecutor;
import com.baidu.game.publish.base.network.SessionManager;

public class TaskRunner implements Cancellable {

    private Context context;
    private AbstractTask task;

    public TaskRunner(Context context, AbstractTask task) {
        this.context = context;
        this.task = task;
    }

    private boolean cancelled = false;
    private RequestExecutor activeExecutor;

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Synchronized with cancel, so cancel always sees and stops the executor in use.
     */
    private synchronized RequestExecutor obtainExecutor() {
        this.activeExecutor = RequestExecutor.create();
        return activeExecutor;
    }

    /**
     * Tries the RetryableRequest at most four times, the first call plus three retries, while
     * isDone reports true. Example: failures at attempts 0, 1 and 2 raise the count to 3; a fourth
     * failure makes it 4 and reports that last code. The skipRedirect flag from each response goes
     * into the next request. An empty app key returns false without any callback.
     */
    private boolean negotiateSession() {
        if (TextUtils.isEmpty(SessionManager.getInstance().getAppKey())) {
            return false;
        }

        int attempt = 0;
        boolean continuing = true;

        boolean skipRedirect = false;

        // 失败时按服务端返回决定是否重试，最多重试3次
        while (continuing && attempt <= 3) {

            RetryableRequest request =
                    RetryableRequest.create(context, skipRedirect);

            RequestExecutor executor = obtainExecutor();
            executor.performRequest(request, null);

            // Checked before the result is read, so a cancelled runner dispatches nothing.
            if (isCancelled()) {
                return false;
            }

            skipRedirect = request.isSkipRedirect();

            int errCode = request.getResultCode();
            if (errCode == 0) {
                return true;
            }

            continuing = request.isDone();

            if (!continuing) {
                reportFailure(errCode, request.getResultDesc());
                return false;
            }

            attempt++;
            if (attempt > 3) {
                reportFailure(errCode, request.getResultDesc());
                return false;
            }
        }

        return true;
    }

    private void reportFailure(int code, String message) {
        task.dispatchFailure(code, message);
    }

    private void notifySuccess() {
        this.task.dispatchSuccess();
    }

    private void notifyFinally() {
        this.task.dispatchFinally();
    }

    private void notifyComplete() {
        this.task.dispatchComplete();
    }

    private boolean checkGuest() {
        ProtocolRequest<Void> request = AppInitRequest.createGuestConfigRequest(context);

        RequestExecutor executor = obtainExecutor();
        executor.performRequest(request, null);

        if (isCancelled()) {
            return false;
        }

        int code = request.getResultCode();
        if (code == 0) {
            return true;
        }

        reportFailure(code, request.getResultDesc());
        return false;
    }

    @Override
    public synchronized void cancel() {
        cancelled = true;
        if (activeExecutor != null) {
            activeExecutor.cancel();
        }
        if (task != null) {
            task.cancel();
        }
    }


    public void start() {
        if (SessionManager.getInstance().isSessionEmpty()) {
            RequestExecutor.getCallbackPool().submit(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) {
                        return;
                    }

                    // Checked again on the pool thread because the session may have been set
                    // between the first check and this thread starting; in that case only
                    // onComplete is posted.
                    if (SessionManager.getInstance().isSessionEmpty()) {
                        boolean sessionReady = negotiateSession();
                        if (sessionReady) {
                            boolean guestChecked = checkGuest();
                            if (guestChecked) {
                                notifySuccess();
                                notifyComplete();
                            }
                        }
                    } else {
                        notifyComplete();
                    }
                }
            });
        } else {
            notifyFinally();
            notifyComplete();
        }

    }

}
