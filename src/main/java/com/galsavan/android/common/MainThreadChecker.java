/*
 * Tests whether the current thread is the main looper's thread. check() returns true on it and,
 * elsewhere, prints a stack trace and returns false instead of throwing.
 */
package com.galsavan.android.common;

import android.os.Looper;

import com.galsavan.android.common.annotation.KeepIt;

@KeepIt
public class MainThreadChecker {

    /* const(s) */
    private static final String TAG = MainThreadChecker.class.getSimpleName();

    @KeepIt
    public static boolean check() {
        try {
            if (!MainThreadChecker.isMainThread()) {
                // Thrown only to be caught just below, so the printed stack trace shows which
                // caller ran off the main thread.
                throw new RuntimeException("Main Thread Checker");
            }
            return true;
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @KeepIt
    public static boolean isMainThread() {
        // Identity comparison of thread objects against the thread that owns the main Looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
}
