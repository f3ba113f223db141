/*
 * Three outcomes per step: success, user cancel, or failure with a message.
 */
package com.mitetor.uluinterface;

/**
 * Outcome of one payment step.
 */
public interface PayCallback {
    void onSuccess();

    void onCancel();

    void onFail(String errorMsg);
}
