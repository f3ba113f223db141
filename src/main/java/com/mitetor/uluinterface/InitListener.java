/*
 * Two outcomes: onSuccess, or onFail carrying the error text.
 */
package com.mitetor.uluinterface;

/**
 * Result of a payment flow's init.
 */
public interface InitListener {
    void onSuccess();

    void onFail(String errorMsg);
}
