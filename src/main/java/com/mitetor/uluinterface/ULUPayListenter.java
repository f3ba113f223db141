/*
 * Failure adds a message between the order id and extraData; success has none.
 */
package com.mitetor.uluinterface;

/**
 * Pay result: the ULU order id and the game's extraData come back in both cases.
 */
public interface ULUPayListenter {
    void onPaySuccess(String orderId, String extraData);

    void onPayFail(String orderId, String msg, String extraData);
}
