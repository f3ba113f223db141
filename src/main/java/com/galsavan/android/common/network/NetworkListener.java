/*
 * Typed callback for one request that reports either a result or an error code with its message,
 * each with the request's sequence number and extras.
 */
package com.galsavan.android.common.network;

import android.os.Bundle;

/**
 * Result of one request sent with a sequence number. Both methods are called on the main thread.
 */
public interface NetworkListener<T> {

    void onFinish(int sequenceNumber, T result, Bundle extras);

    void onError(int sequenceNumber, int errorCode, String errorMessage, Bundle extras);
}
