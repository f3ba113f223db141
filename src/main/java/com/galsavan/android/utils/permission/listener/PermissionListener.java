/*
 * Thin adapter that exposes PermissionHandler's notify methods under the names PermissionUtils
 * calls, built around a PermissionCallback passed to the superclass.
 */
package com.galsavan.android.utils.permission.listener;

import android.content.Context;

import com.galsavan.android.permission.PermissionCallback;
import com.galsavan.android.permission.PermissionHandler;
import com.galsavan.android.permission.chain.Chain;

/**
 * The PermissionHandler PermissionUtils reports to; it passes each step on to the PermissionCallback.
 */
public class PermissionListener extends PermissionHandler {

    public PermissionListener(PermissionCallback callback) {
        super(callback);
    }

    /**
     * Runs the request once the handler lets it proceed.
     */
    public void request(Context context, Chain chain) {
        // Passes the context and the chain to the handler; whether the system request starts
        // depends on that handler calling proceed.
        handleWithAppName(context, chain);
    }

    public void granted(String... permissions) {
        notifyGranted(permissions);
    }

    public void denied(String... permissions) {
        notifyDenied(permissions);
    }

    public void complete() {
        notifyComplete();
    }
}
