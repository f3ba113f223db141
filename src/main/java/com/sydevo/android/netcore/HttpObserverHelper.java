/*
 * Callback base for asyncPost, with a progress hook and a completion hook that do nothing by
 * default; NetcoreClient overrides onCompleted to deliver the response body.
 */
package com.sydevo.android.netcore;

import com.facebook.soloader.DoNotOptimize;

public class HttpObserverHelper
{
    public  static final String TAG = HttpObserverHelper.class.getSimpleName();

    @DoNotOptimize
    public HttpObserverHelper()
    {
    }

    @DoNotOptimize
    public void onProgressRate(int taskId, double rate, double speed)
    {
    }

    @DoNotOptimize
    public void onCompleted(int taskId, int responseCode, int offsetFrom, byte[] buffer)
    {
    }
}
