package com.sydevo.android.netcore;

import com.facebook.soloader.DoNotOptimize;

/**
 * Result of NetcoreClient.asyncPost, delivered on the main thread.
 */
@DoNotOptimize
public interface INetcoreListener
{
    /**
     * code is the HTTP status, or -1 when the request did not get an answer; text is the body.
     */
    @DoNotOptimize
    void onReceiver(int code, String text);
}
