/*
 * One-method hook that lets a handler continue a deferred permission request.
 */
package com.galsavan.android.permission.chain;

/**
 * The next step of a permission request, run when the handler lets it go on.
 */
public interface Chain {
    void proceed();
}
