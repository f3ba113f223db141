/*
 * Generic callback that delivers a numeric code, a description and typed data in one call.
 */
package com.galsavan.android.base;

public interface IInternalResponse<T> {
    void onInternalResponse(int code, String desc, T data);
}
