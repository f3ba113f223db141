/*
 * Two-way outcome callback: parsed data on success, or an OkHttpException with a code and message
 * on failure.
 */
package com.galsavan.android.common.okhttp.listener;

import com.galsavan.android.common.okhttp.exception.OkHttpException;

/**
 * Receives the outcome of a CommonCallback; the first argument is the callback itself.
 */
public interface DisposeDataListener {

    void onSuccess(Object callback, Object data);

    void onFailure(Object callback, OkHttpException e);
}
