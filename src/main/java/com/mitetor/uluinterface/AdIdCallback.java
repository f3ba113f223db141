/*
 * Reports the id on success or a message on failure.
 */
package com.mitetor.uluinterface;

/**
 * Advertising id lookup result.
 */
public interface AdIdCallback {
    void onGetSuccess(String adId);

    void onGetFail(String msg);
}
