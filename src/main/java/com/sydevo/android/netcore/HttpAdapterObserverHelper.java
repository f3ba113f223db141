/*
 * Base callback handed to native code for ranged transfers. NetcoreClient subclasses it to forward
 * onHttpValid, onBlock and onComplete to a listener. Unoverridden, both decision callbacks answer
 * HTTP_BLOCK_DROP (-1), and onComplete only logs.
 */
package com.sydevo.android.netcore;

import android.util.Log;

import com.facebook.soloader.DoNotOptimize;

public class HttpAdapterObserverHelper
{
    public  static final String TAG = HttpAdapterObserverHelper.class.getSimpleName();

    @DoNotOptimize
    public static final int HTTP_BLOCK_UNLIMITED = 0;
    @DoNotOptimize
    public static final int HTTP_BLOCK_DROP = -1;

    @DoNotOptimize
    public HttpAdapterObserverHelper()
    {

    }

    /**
     * The int returned here is the answer read by the caller; the default is HTTP_BLOCK_DROP.
     */
    @DoNotOptimize
    public int onBlock(long offsetFrom, byte[] buffer, int size)
    {
        return HTTP_BLOCK_DROP;
    }

    @DoNotOptimize
    public void onComplete(long totalSize, boolean error)
    {
        Log.i(TAG, "#* II: onComplete(" + totalSize + ", " + error + ")");
    }

    @DoNotOptimize
    public int onHttpValid(int responseCode, long size)
    {
        return HTTP_BLOCK_DROP;
    }
}
