/*
 * Holds an optional PermissionCallback and passes permission outcomes to it through protected
 * notify methods, doing nothing when the callback is null. Subclasses may override handleChain;
 * here it just calls proceed on the chain.
 */
package com.galsavan.android.permission;

import android.content.Context;

import com.galsavan.android.permission.chain.Chain;
import com.galsavan.android.fusion.utils.Resource;

public class PermissionHandler {
    private static final String TAG = PermissionHandler.class.getSimpleName();

    protected PermissionCallback callback = null;

    private PermissionHandler(){}

    public PermissionHandler(PermissionCallback callback) {
        this.callback = callback;
    }

    protected void notifyComplete() {
        if (callback != null) {
            callback.onCheckFinished();
        }
    }

    /**
     * Context and requestId are unused in this version, so overrides may rely on them but this one
     * does not.
     */
    protected void handleChain(Context context, int requestId, Chain chain) {
        chain.proceed();
    }

    /**
     * Passes the value returned by Resource.string for "app_name" as the request id.
     */
    protected void handleWithAppName(Context context, Chain chain) {
        handleChain(context, Resource.string(context, "app_name"), chain);
    }

    protected void notifyGranted(String... permissions) {
        if (callback != null) {
            callback.onGranted(permissions);
        }
    }

    protected void notifyDenied(String... permissions) {
        if (callback != null) {
            callback.onDenied(permissions);
        }
    }

    /**
     * Calls onDenied exactly as notifyDenied does.
     */
    protected void notifyDeniedQuietly(String... permissions) {
        if (callback != null) {
            callback.onDenied(permissions);
        }
    }
}
