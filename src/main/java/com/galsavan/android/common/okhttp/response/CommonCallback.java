/*
 * Receives the OkHttp result of one request and delivers it to a DisposeDataListener on the
 * Android main thread. onResponse reads the body on OkHttp's thread, then posts handleResponse,
 * which sorts the content into empty, raw-handled, non-JSON or JSON cases. Subclasses hook in
 * through handleRawResponse, transform and parseJson, and report results with notifyDataChanged or
 * notifyErrorHappened. Every listener call passes this object, so getSequenceNumber and getExtra
 * can tell requests apart.
 */
package com.galsavan.android.common.okhttp.response;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galsavan.android.common.JsonChecker;
import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.common.okhttp.exception.OkHttpException;
import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.listener.DisposeDataListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CommonCallback<T> implements Callback {

    /**
     * Failures built in this class use -1 for network errors or empty bodies, -2 for non-JSON
     * content and -3 for exceptions thrown by the hooks.
     */
    protected final String errorCodeKey = "ecode";

    protected final int successCode = 0;

    protected final String errorMsgKey = "emsg";

    protected final String emptyMessage = "";

    protected final int networkErrorCode = -1;

    protected final int jsonErrorCode = -2;

    protected final int exceptionErrorCode = -3;

    private DisposeDataListener listener;

    private Bundle extra;

    protected int sequenceNumber;

    private Handler handler;

    @KeepIt
    public CommonCallback(int sequenceNumber, Bundle extra, DisposeDataHandle handle) {
        this.sequenceNumber = sequenceNumber;
        this.extra = extra;
        // A null handle throws here; its listener is copied once at construction.
        this.listener = handle.mListener;
        // Bound to the main looper, so each posted listener callback from this class runs on the
        // main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    @KeepIt
    public Bundle getExtra() {
        return extra;
    }

    @KeepIt
    public int getSequenceNumber() {
        return sequenceNumber;
    }

    @KeepIt
    protected boolean handleRawResponse(final int code, final String content) {
        return false;
    }

    @KeepIt
    protected void parseJson(final int code, final String content) throws Exception {

    }

    @KeepIt
    protected String transform(String content) {
        return content;
    }

    private void handleResponse(final int code, final String content) {
        // Whitespace-only content counts as empty; for example, status 503 with an empty body
        // reports code 503, while 404 with an empty body reports -1.
        if (null != content && !content.trim().equals("")) {
            try {
                if (!handleRawResponse(code, content)) {

                    String json = transform(content);

                    if (!JsonChecker.isJsonString(json)) {
                        listener.onFailure(this, new OkHttpException(jsonErrorCode, ""));
                    } else {
                        parseJson(code, json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the hooks, parseJson included, ends as exceptionErrorCode
                // with an empty message.
                listener.onFailure(this, new OkHttpException(exceptionErrorCode, ""));
            }
        } else {
            if (code >= 500 && code < 600) {
                listener.onFailure(this, new OkHttpException(code, "服务器内部错误"));
            } else {
                listener.onFailure(this, new OkHttpException(networkErrorCode, ""));
            }
        }
    }

    /**
     * 请求成功回调事件处理
     */
    @KeepIt
    protected  void notifyDataChanged(T t) {
        if (listener != null) {
            listener.onSuccess(this,t);
        }
    }

    /**
     * 请求出错回调事件处理
     */
    @KeepIt
    protected void notifyErrorHappened(int code,String message) {
        if (listener != null) {
            listener.onFailure(this,new OkHttpException(code, message));
        }
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        // A cancelled call gets no callback at all, as in onResponse.
        if (call.isCanceled()) return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The IOException's message becomes the failure message and may be null.
                notifyErrorHappened(networkErrorCode,e.getMessage());
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // A cancelled call gets no callback at all; its response is closed.
        if (call.isCanceled()) {
            response.close();
            return;
        }

        final int code = response.code();

        ResponseBody body = response.body();

        // body.string() reads and closes the body here on OkHttp's thread, so only the finished
        // string is posted to the main thread. A body that fails while being read is reported like
        // a failed call.
        final String content;
        try {
            // A null body leaves content null, which handleResponse treats like an empty body.
            content = null == body ? null : body.string();
        } catch (IOException e) {
            onFailure(call, e);
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                handleResponse(code, content);
            }
        });
    }
}
