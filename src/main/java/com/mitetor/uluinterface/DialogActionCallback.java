/*
 * BindEmailDialog calls onSuccess after a bind, onFailure on cancel, and shouldRetry after each
 * server error.
 */
package com.mitetor.uluinterface;

/**
 * Outcome of a dialog's action, e.g. the bind-email dialog. shouldRetry tells the dialog whether to
 * stay open after an error instead of reporting onFailure.
 */
public interface DialogActionCallback {
    void onSuccess();

    void onFailure();

    boolean shouldRetry();
}
