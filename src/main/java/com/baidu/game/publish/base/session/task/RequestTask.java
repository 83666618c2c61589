/*
 * Sends its ProtocolRequest once TaskRunner reports the session ready: onComplete starts the
 * asynchronous call, and session-setup failures reach the same callback with null data.
 */
package com.baidu.game.publish.base.session.task;

import android.content.Context;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.network.ProtocolRequest;
import com.baidu.game.publish.base.network.RequestExecutor;

public class RequestTask<T> extends AbstractTask {

    private ProtocolRequest<T> request;
    private ResultCallback<T> callback;
    private RequestExecutor activeCall;

    public RequestTask(Context context, ProtocolRequest<T> request, ResultCallback<T> callback) {
        super(context);
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected final void onFailure(Context context, int resultCode, String resultMessage) {
        if (callback != null) {
            callback.onCallback(resultCode, resultMessage, null);
        }
    }

    @Override
    protected final void onSuccess(Context context) {
    }

    /**
     * Runs on the main thread; the executor is kept so cancel can stop it, and a cancel before
     * this point finds nothing to stop.
     */
    @Override
    protected final void onComplete(Context context) {
        activeCall = RequestExecutor.create();
        activeCall.request(request, callback);
    }

    @Override
    public final void cancel() {
        if (activeCall != null) {
            activeCall.cancel();
            activeCall = null;
        }
    }
}
