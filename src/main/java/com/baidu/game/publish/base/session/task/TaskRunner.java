/*
 * Prepares the encryption session before an AbstractTask runs, then fires the task's hooks. start
 * either finds a session already set and posts onFinally then onComplete, or, on a callback-pool
 * thread, runs the key-exchange request in verifyLogin and then the guest-config request in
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
    private AbstractTask callback;

    public TaskRunner(Context context, AbstractTask asyncTask) {
        this.context = context;
        this.callback = asyncTask;
    }

    private boolean cancelled = false;
    private RequestExecutor activeTask;

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Synchronized with cancel, so cancel always sees and stops the executor in use.
     */
    private synchronized RequestExecutor obtainTask() {
        this.activeTask = RequestExecutor.create();
        return activeTask;
    }

    /**
     * Tries the RetryableRequest at most four times, the first call plus three retries, while
     * isDone reports true. Example: failures at attempts 0, 1 and 2 raise the count to 3; a fourth
     * failure makes it 4 and reports that last code. The skipRedirect flag from each response goes
     * into the next request. An empty app key returns false without any callback.
     */
    private boolean verifyLogin() {
        if (TextUtils.isEmpty(SessionManager.getInstance().getAppKey())) {
            return false;
        }

        int attempt = 0;
        boolean continuing = true;

        boolean skipRedirect = false;

        // 失败时按服务端返回决定是否重试，最多重试3次
        while (continuing && attempt <= 3) {

            RetryableRequest rsaCall =
                    RetryableRequest.create(context, skipRedirect);

            RequestExecutor requestTask = obtainTask();
            requestTask.performRequest(rsaCall, null);

            // Checked before the result is read, so a cancelled runner dispatches nothing.
            if (isCancelled()) {
                return false;
            }

            skipRedirect = rsaCall.isSkipRedirect();

            int errCode = rsaCall.getResultCode();
            if (errCode == 0) {
                return true;
            }

            continuing = rsaCall.isDone();

            if (!continuing) {
                reportFailure(errCode, rsaCall.getResultDesc());
                return false;
            }

            attempt++;
            if (attempt > 3) {
                reportFailure(errCode, rsaCall.getResultDesc());
                return false;
            }
        }

        return true;
    }

    private void reportFailure(int code, String code2) {
        callback.dispatchFailure(code, code2);
    }

    private void notifyPhaseOne() {
        this.callback.dispatchSuccess();
    }

    private void notifyPhaseTwo() {
        this.callback.dispatchFinally();
    }

    private void notifyComplete() {
        this.callback.dispatchComplete();
    }

    private boolean checkGuest() {
        ProtocolRequest<Void> request = AppInitRequest.createGuestConfigRequest(context);

        RequestExecutor task = obtainTask();
        task.performRequest(request, null);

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
        if (activeTask != null) {
            activeTask.cancel();
        }
        if (callback != null) {
            callback.cancel();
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
                        boolean success1 = verifyLogin();
                        if (success1) {
                            boolean success2 = checkGuest();
                            if (success2) {
                                notifyPhaseOne();
                                notifyComplete();
                            }
                        }
                    } else {
                        notifyComplete();
                    }
                }
            });
        } else {
            notifyPhaseTwo();
            notifyComplete();
        }

    }

}
