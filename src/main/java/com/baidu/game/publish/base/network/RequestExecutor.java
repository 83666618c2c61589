/*
 * Runs POST requests described by ProtocolRequest objects over HttpURLConnection and reports
 * results through ResultCallback. request must be called on the main thread and hands work to
 * background pools, while performRequest does the blocking exchange and must not run on the main
 * thread. When no session exists and the request is AES-encrypted, request first runs the
 * retryable request and the app-init request on the callback pool. It submits the real request
 * only if both succeed. Each executor carries its own cancel flag, which is checked before the
 * body is sent and after the response is read.
 */
package com.baidu.game.publish.base.network;

import android.content.Context;
import android.os.Looper;

import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.session.task.Cancellable;
import com.baidu.game.publish.base.net.config.AppInitRequest;
import com.baidu.game.publish.base.net.config.RetryableRequest;
import com.baidu.game.publish.base.network.executor.ExecutorProvider;
import com.baidu.game.publish.base.utils.Logger;
import com.baidu.game.publish.base.utils.NetUtils;
import com.baidu.game.publish.base.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 所有网络请求的总入口
 */
public class RequestExecutor implements Cancellable {
    /**
     * An unbounded cached pool, where submitRequest runs performRequest for each request.
     */
    private static ExecutorService threadPool = Executors.newCachedThreadPool();

    /**
     * Runs the session-setup sequence in request, keeping those blocking steps apart from the
     * request pool.
     */
    private static ExecutorService callbackPool = ExecutorProvider.createExecutor();

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    public static ExecutorService getCallbackPool() {
        return callbackPool;
    }

    /**
     * Does nothing, so it can be passed wherever a callback is required but no result is wanted.
     */
    public static ResultCallback noopCallback = new ResultCallback<Object>() {
        @Override
        public void onCallback(int resultCode, String resultDesc, Object result) {
        }
    };
    /**
     * Volatile because cancel is usually called from a different thread than the worker running
     * performRequest.
     */
    private volatile boolean cancelled = false;

    private RequestExecutor() {
    }

    public static RequestExecutor create() {
        return new RequestExecutor();
    }

    private <T> void submitRequest(final ProtocolRequest<T> request, final ResultCallback<T> callback) {
        // The callback is wrapped once here, so callers pass the raw callback. Submit failures,
        // such as a rejected task, are only printed and no callback fires.
        final ResultCallback<T> wrapped = MainThreadCallback.wrap(callback);
        try {
            threadPool.submit(new Runnable() {
                @Override
                public void run() {
                    performRequest(request, wrapped);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void disconnectQuietly(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    private <T> void applyError(ProtocolRequest<T> request, ResultCallback<T> callback, String errorMsg) {
        // Integer.MIN_VALUE marks a local failure such as an unexpected exception, apart from the
        // -1 used for network and HTTP failures.
        request.setResultError(Integer.MIN_VALUE, errorMsg);
        request.applyCallback(callback);
    }

    private <T> void onConnectError(ProtocolRequest<T> request, ResultCallback<T> callback) {
        request.setResultError(-1, request.getErrorDesc("connect error"));
        request.applyCallback(callback);
    }

    public static <T> boolean requestWithRetry(Context context, final ResultCallback<T> callbackProxy) {
        // Without an app key no attempt is made, and false is returned without calling the
        // callback.
        if (StringUtils.isEmpty(SessionManager.getInstance().getAppKey())) {
            return false;
        }
        RetryableRequest request;
        final boolean[] reqRetry = {true};
        int retry = 0;
        boolean skipRedirect = false;
        // Makes at most four attempts. retry climbs from 0 to 3 over three failed attempts, and
        // the fourth failure raises it to 4, reports that failure and returns false.
        while (reqRetry[0] && retry <= 3) {
            RequestExecutor.getInstance().performRequest(request = RetryableRequest.create(context, skipRedirect), null);
            // The redirect choice the previous attempt ended with is passed to the next
            // RetryableRequest.create.
            skipRedirect = request.isSkipRedirect();
            int resultCode = request.getResultCode();
            if (resultCode == 0) {
                break;
            }
            // A failed request that reports isDone false is not retried; its code and description
            // go to the callback at once.
            if ((reqRetry[0] = request.isDone()) == false) {
                callbackProxy.onCallback(resultCode, request.getResultDesc(), null);
                return false;
            }
            if (++retry > 3) {
                callbackProxy.onCallback(resultCode, request.getResultDesc(), null);
                return false;
            }
        }
        return true;
    }

    public static <T> boolean requestAppInit(Context context, ResultCallback<T> callbackProxy) {
        RequestExecutor executor = RequestExecutor.getInstance();
        AppInitRequest request;
        // The same request object is executed twice, and the result code checked below is the one
        // left by the second execution.
        executor.performRequest(request = AppInitRequest.createGuestConfigRequest(context), null);
        executor.performRequest(request, null);
        int resultCode = request.getResultCode();
        if (resultCode == 0) {
            return true;
        }
        callbackProxy.onCallback(resultCode, request.getResultDesc(), null);
        return false;
    }

    /**
     * Not a singleton: each call returns a new executor, so its cancel flag is never shared.
     */
    private static synchronized RequestExecutor getInstance() {
        return RequestExecutor.create();
    }

    public <T> void request(final ProtocolRequest<T> request, final ResultCallback<T> callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("This thread(non_ui) forbids invoke.");
        }

        // 加密请求先执行重试请求和初始化请求，都成功后再提交
        if (SessionManager.getInstance().isSessionEmpty() && request.getEncryptType() == ProtocolRequest.ENCRYPT_AES) {
            final ResultCallback<T> wrapped = MainThreadCallback.wrap(callback);
            getCallbackPool().submit(new Runnable() {
                @Override
                public void run() {
                    if (SessionManager.getInstance().isSessionEmpty()) {
                        // Both setup steps run synchronously on the pool thread, as performRequest
                        // requires. Any failure is reported through the wrapped callback, and the
                        // original request is then dropped.
                        if (requestWithRetry(request.getAppContext(), wrapped)
                                && requestAppInit(request.getAppContext(), wrapped)) {
                            submitRequest(request, callback);
                        }
                    } else {
                        submitRequest(request, callback);
                    }
                }
            });
        } else {
            submitRequest(request, callback);
        }
    }

    public <T> void performRequest(ProtocolRequest<T> request, ResultCallback<T> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("This thread(ui) forbids invoke.");
        }

        // Stores the callback on the request before any result is set.
        request.saveCallBack(callback);
        Logger.debug("REQUEST URL: " + request.getUrl() + "  REQUEST ACT: " + request.getActID() + " START");
        if (!NetUtils.isNetworkAvailable(request.getAppContext())) {
            Logger.error("REQUEST ACT: " + request.getActID() + " Network Not Avaliable");
            request.setResultError(-1,
                    request.getErrorDesc("Net not connected."));
            request.applyCallback(callback);
            return;
        }

        HttpURLConnection conn = null;
        try {
            conn = NetUtils.openConnection(request.getAppContext(), new URL(request.getUrl()));
            conn.setRequestMethod("POST");
            byte[] bodyData = request.onPrepareHttpRequestBody();
            // A null body means the request could not be encoded, so it fails with
            // Integer.MIN_VALUE without sending anything.
            if (bodyData == null) {
                request.setResultError(Integer.MIN_VALUE,
                        request.getNoArgsErrorDesc("encode error"));
                request.applyCallback(callback);
                return;
            }
            request.onPrepareHttpHeader(conn);
            // The first cancel check comes after the headers are set but before the body is
            // written.
            if (cancelled) {
                request.applyCancel(callback);
                return;
            }

            BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
            os.write(bodyData);
            os.flush();
            os.close();
            int statusCode = conn.getResponseCode();
            if (statusCode >= 200 && statusCode < 300) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len;
                byte[] buffer = new byte[512];
                InputStream raw = conn.getInputStream();
                // Reads the whole 2xx response into memory in 512-byte chunks before parsing.
                while ((len = raw.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                bodyData = baos.toByteArray();
                baos.flush();
                baos.close();
                if (cancelled) {
                    request.applyCancel(callback);
                    return;
                }
                request.onParseHttpResponseBody(bodyData);
                // When the parsed response asks for an error dialog, this method does not call the
                // callback.
                if (!request.isShowErrorDialog) {
                    request.applyCallback(callback);
                }

            } else {
                Logger.error("REQUEST ACT: " + request.getActID() + " HTTP ERR: " + statusCode);
                request.setResultError(-1, request.getErrorDesc("http %d", statusCode));
                request.applyCallback(callback);
            }
        } catch (IOException e) {
            Logger.debugWithTag(RequestExecutor.class.getSimpleName(), e.toString());
            onConnectError(request, callback);
            e.printStackTrace();
        } catch (Exception e) {
            Logger.debugWithTag(RequestExecutor.class.getSimpleName(), e.toString());
            applyError(request, callback, e.getMessage());
            e.printStackTrace();
        } finally {
            // Runs on every exit, including early returns after the connection was opened.
            disconnectQuietly(conn);
        }

    }

    /**
     * Performs the same exchange as performRequest but without the thread check, the cancel checks
     * or saveCallBack. After a 2xx parse or an HTTP error the callback is not called, so the
     * caller reads the outcome from the request. A missing network and exceptions still call it.
     */
    public <T> void sendRequest(ProtocolRequest<T> request, ResultCallback<T> callback) {

        Logger.debug("REQUEST URL: " + request.getUrl() + "  REQUEST ACT: " + request.getActID() + " START");
        if (!NetUtils.isNetworkAvailable(request.getAppContext())) {
            Logger.error("REQUEST ACT: " + request.getActID() + " Network Not Avaliable");
            request.setResultError(-1,
                    request.getErrorDesc("Net not connected."));
            request.applyCallback(callback);
            return;
        }

        HttpURLConnection conn = null;
        try {
            conn = NetUtils.openConnection(request.getAppContext(), new URL(request.getUrl()));
            conn.setRequestMethod("POST");
            byte[] bodyData = request.onPrepareHttpRequestBody();
            if (bodyData == null) {
                request.setResultError(Integer.MIN_VALUE,
                        request.getNoArgsErrorDesc("encode error"));
                request.applyCallback(callback);
                return;
            }
            request.onPrepareHttpHeader(conn);

            BufferedOutputStream os = new BufferedOutputStream(conn.getOutputStream());
            os.write(bodyData);
            os.flush();
            os.close();
            int statusCode = conn.getResponseCode();
            if (statusCode >= 200 && statusCode < 300) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int len;
                byte[] buffer = new byte[512];
                InputStream raw = conn.getInputStream();
                while ((len = raw.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                bodyData = baos.toByteArray();
                baos.flush();
                baos.close();
                request.onParseHttpResponseBody(bodyData);

            } else {
                Logger.error("REQUEST ACT: " + request.getActID() + " HTTP ERR: " + statusCode);
                request.setResultError(-1, request.getErrorDesc("http %d", statusCode));
            }
        } catch (IOException e) {
            Logger.debugWithTag(RequestExecutor.class.getSimpleName(), e.toString());
            onConnectError(request, callback);
            e.printStackTrace();
        } catch (Exception e) {
            Logger.debugWithTag(RequestExecutor.class.getSimpleName(), e.toString());
            applyError(request, callback, e.getMessage());
            e.printStackTrace();
        } finally {
            disconnectQuietly(conn);
        }

    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
