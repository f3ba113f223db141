/*
 * Runs one ranged transfer with range {rangeStart, -1} through the NetcoreClient singleton and
 * relays its callbacks to an ITransmissionObserver. transmission stores the url and start offset,
 * registers this object as the listener through transmissionTask, and starts the returned task.
 * stopTransmission stops that same task ID. Without an observer, onHttpValid and onBlock answer
 * HTTP_BLOCK_DROP, and onComplete does nothing.
 */
package com.sydevo.android.netcore;

import android.util.Log;

import com.facebook.soloader.DoNotOptimize;

public class Transmission implements ITransmissionListener
{
    private static final String TAG = Transmission.class.getSimpleName();

    @DoNotOptimize
    public Transmission()
    {
        // -1 until startTask stores an ID returned by transmissionTask.
        taskId = -1;
        url = "";
        rangeStart = 0;
        observer = null;
    }

    private int taskId;
    private String url;
    private long rangeStart;
    private ITransmissionObserver observer;

    private int dispatchStart(int responseCode, long size)
    {
        // Without an observer the task is dropped.
        if (observer == null)
            return HttpAdapterObserverHelper.HTTP_BLOCK_DROP;

        return observer.onTransmissionStart(responseCode, size);
    }

    private void startTask()
    {
        // A single start/end pair, e.g. rangeStart 1024 gives {1024, -1}.
        long []range = new long[2];
        range[0] = rangeStart;
        range[1] = -1;
        Log.i(TAG, "## II: ranges " + range[0] + " - " + range[1]);
        // The ID is kept so that stopTransmission can stop the same task later.
        taskId = NetcoreClient.getInstance().transmissionTask(url, range, this);
        NetcoreClient.getInstance().startHttpTask(taskId);
    }

    @DoNotOptimize
    public void transmission(String url, long rangeStart)
    {
        this.url = url;
        this.rangeStart = rangeStart;
        startTask();
    }

    @DoNotOptimize
    public void stopTransmission()
    {
        NetcoreClient.getInstance().stopHttpTask(taskId);
    }


    /**
     * Set the observer before calling transmission; otherwise an early onHttpValid answers
     * HTTP_BLOCK_DROP.
     */
    @DoNotOptimize
    public void setTransmissionObserver(ITransmissionObserver observer)
    {
        this.observer = observer;
    }

    @Override
    public int onBlock(long offsetFrom, byte[] buffer, int size)
    {
        if (observer == null)
            return HttpAdapterObserverHelper.HTTP_BLOCK_DROP;

        return observer.onTransmissionProgress(offsetFrom, buffer, size);
    }

    @Override
    public int onHttpValid(int responseCode, long size)
    {
        return dispatchStart(responseCode, size);
    }

    @Override
    public void onComplete(long totalSize, boolean error)
    {
        if (observer != null)
            observer.onTransmissionCompleted(totalSize, error);
    }

    /* Interface */
    @DoNotOptimize
    public interface ITransmissionObserver
    {
        /**
         * Return values from onTransmissionStart and onTransmissionProgress become the answers to
         * onHttpValid and onBlock, e.g. HTTP_BLOCK_DROP.
         */
        @DoNotOptimize
        int onTransmissionStart(int responseCode, long size);
        @DoNotOptimize
        int onTransmissionProgress(long offsetFrom, byte[] buffer, int size);
        @DoNotOptimize
        void onTransmissionCompleted(long totalSize, boolean error);
    }
}
