/*
 * Wraps a DisposeDataListener in a public, mutable field that a callback reads when it reports.
 */
package com.galsavan.android.common.okhttp.listener;

/**
 * Carries the listener a CommonCallback reports to.
 */
public class DisposeDataHandle {

    public DisposeDataListener mListener = null;

    public DisposeDataHandle(DisposeDataListener listener) {
        this.mListener = listener;
    }
}
