package com.mitetor.uluinterface;

/**
 * Advertising id lookup result.
 */
public interface AdIdCallback2 {
    void onGetSuccess(String adId);

    void onGetFail(String msg);
}
