package com.sydevo.android.netcore;

import com.facebook.soloader.DoNotOptimize;

/**
 * Receives one transmission task's callbacks, in this order on an engine worker thread:
 * onHttpValid, onBlock (any number of times), onComplete. The int returned by onHttpValid and
 * onBlock is the size of the next block: greater than 0 caps it, 0 (HTTP_BLOCK_UNLIMITED) takes
 * whatever one read gives, below 0 (HTTP_BLOCK_DROP) stops the task with no further callbacks.
 */
@DoNotOptimize
public interface ITransmissionListener
{
    /**
     * offsetFrom is the position of buffer[0] in the whole resource; buffer holds exactly size bytes.
     */
    @DoNotOptimize
    int onBlock(long offsetFrom, byte[] buffer, int size);

    /**
     * size is the total size of the resource, or -1 when the server does not tell it.
     */
    @DoNotOptimize
    int onHttpValid(int responseCode, long size);

    /**
     * totalSize is the offset after the last byte delivered; error is true when the transfer failed.
     */
    @DoNotOptimize
    void onComplete(long totalSize, boolean error);
}
