/*
 * OneStoreHandler reports false when no owned purchase is found, and failure with the store's
 * message.
 */
package com.mitetor.uluinterface;

/**
 * Result of a check for an unconsumed order; true means one was found and handled.
 */
public interface ULUcheckOrderListenter {
    void onCheckOrderSuccess(boolean hasOrder);

    void onCheckOrderFail(String msg);
}
