/*
 * Holds a native digest context as a long address inside an AtomicLong. The constructor obtains
 * the address, and init, update and final_ each act on it. resetNative releases the address. Every
 * public method reads the address first and does nothing, or returns null, once it is zero, so
 * calls made after a release are ignored. HashAlgorithms uses the order construct, init, update
 * repeatedly, final_, then resetNative.
 */
package com.sydevo.android.common;

import android.util.Log;

import com.facebook.soloader.DoNotOptimize;
import com.facebook.soloader.SoLoader;

import java.util.concurrent.atomic.AtomicLong;

public class MD5Buffer
{
    /**
     * Zero means there is no address or it has already been released.
     */
    private AtomicLong handle = new AtomicLong(0);
    private static final String TAG = MD5Buffer.class.getSimpleName();

    static
    {
        SoLoader.loadLibrary("netcore-jni");
    }

    @DoNotOptimize
    public MD5Buffer()
    {
        // If the native call returns zero, isValid reports false and every other public method
        // becomes a no-op.
        handle.set(createNative());
    }


    // ---- private method
    private long createNative()
    {
        return oOo0Oo00OO0OoO();
    }

    // ---- native method
    private static native long oOo0Oo00OO0OoO();
    private static native void oOo0o0O0O0OoOO(long addr);
    private static native void oOo0oO0O0O0OoO(long addr, byte[] buffer, int len);
    private static native void oOo0oO0oOO0OOo(long addr);
    private static native String oO0o0oO0OO0OoO(long addr);

    private void initNative(long addr)
    {
        oOo0oO0oOO0OOo(addr);
    }

    private void updateNative(long addr, byte[] buffer, int len)
    {
        // Null buffers and non-positive lengths are skipped here, so the native call never sees
        // them; HashAlgorithms passes len 0 when asked for length 0.
        if (buffer == null)
        {
            Log.w(TAG, "#* WW: buffer is null!");
            return;
        }

        if (len <= 0)
        {
            Log.w(TAG, "#* WW: length <= 0!");
            return;
        }

        oOo0oO0O0O0OoO(addr, buffer, len);
    }

    private String digestNative(long addr)
    {
        return oO0o0oO0OO0OoO(addr);
    }

    private void releaseNative(long addr)
    {
        // A zero address (none, or already released) is never passed to the native free.
        if (addr == 0) return;
        oOo0o0O0O0OoOO(addr);
    }

    @DoNotOptimize
    public String final_()
    {
        long addr = handle.get();
        if (addr == 0) return null;
        return digestNative(addr);
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Releases the address if the owner never called resetNative; after an explicit release
        // the handle is already zero, so nothing is freed twice.
        resetNative();
        super.finalize();
    }

    // ---- public method
    @DoNotOptimize
    public void init()
    {
        long addr = handle.get();
        if (addr == 0) return;
        initNative(addr);
    }

    @DoNotOptimize
    public boolean isValid()
    {
        return handle.get() != 0;
    }

    @DoNotOptimize
    public void resetNative()
    {
        // getAndSet clears the handle atomically, so if resetNative and finalize race, only one of
        // them gets the non-zero address and frees it.
        long addr = handle.getAndSet(0);
        if (addr == 0) return;
        releaseNative(addr);
    }

    @DoNotOptimize
    public void update(byte[] buffer, int len)
    {
        long addr = handle.get();
        if (addr == 0) return;
        updateNative(addr, buffer, len);
    }
}
