/*
 * A process-wide singleton that owns one native handle through NetcoreBridge. create must run
 * first: while the handle is not positive, each request method returns -1, and start and stop do
 * nothing. Each request wraps the caller's listener in an anonymous helper that relays native
 * callbacks. asyncPost decodes the response body to a String and posts the listener call to the
 * main thread through mainHandler. destroy frees the handle and resets it to zero.
 */
package com.sydevo.android.netcore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.soloader.DoNotOptimize;

public class NetcoreClient
{
    public static final String TAG = NetcoreClient.class.getSimpleName();

    /**
     * Zero means no handle; the checks use handle > 0 and handle <= 0.
     */
    private long handle = 0;
    /**
     * Bound to the main looper, so posted listener calls run on the UI thread whichever thread
     * delivers the native callback.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @DoNotOptimize
    private NetcoreClient()
    {
    }

    @DoNotOptimize
    public void create()
    {
        // A second create is ignored while a handle is held, so the client never holds more than
        // one handle at a time.
        if (handle > 0) return;
        handle = NetcoreBridge.createHandle();
        Log.i(TAG, "## II: handle： " + handle);
    }

    @DoNotOptimize
    public void destroy()
    {
        if (handle <= 0) return;
        NetcoreBridge.destroyHandle(handle);
        // Resetting to zero makes later calls return early and makes a repeated destroy a no-op.
        handle = 0;
    }

    @DoNotOptimize
    public void start()
    {
        if (handle <= 0)
            return;

        NetcoreBridge.startHandle(handle);
    }

    @DoNotOptimize
    public int transmission(String url, long []range, ITransmissionListener listener)
    {
        if (handle <= 0)
            return -1;

        // With a null listener, each callback falls back to the base class, so onHttpValid and
        // onBlock answer HTTP_BLOCK_DROP.
        return NetcoreBridge.startTransmission(handle, url, range, new HttpAdapterObserverHelper(){
            @Override
            public int onBlock(long offsetFrom, byte[] buffer, int size) {
                if (listener != null)
                    return listener.onBlock(offsetFrom, buffer, size);
                return super.onBlock(offsetFrom, buffer, size);
            }
            @Override
            public int onHttpValid(int responseCode, long size){
                Log.i(TAG, "## II: onHttpValid: response code: " + responseCode + " content length: " + size);
                if (listener != null)
                    return listener.onHttpValid(responseCode, size);
                return super.onHttpValid(responseCode, size);
            }

            @Override
            public void onComplete(long totalSize, boolean error)
            {
                // The base class logs the completion before it is forwarded.
                super.onComplete(totalSize, error);
                if (listener != null)
                    listener.onComplete(totalSize, error);
            }
        });
    }

    @DoNotOptimize
    public int transmissionTask(String url, long []range, ITransmissionListener listener)
    {
        if (handle <= 0)
            return -1;

        // Same wrapping as transmission but through startTransmissionTask; the returned ID is what
        // Transmission passes to startHttpTask and stopHttpTask.
        return NetcoreBridge.startTransmissionTask(handle, url, range, new HttpAdapterObserverHelper(){
            @Override
            public int onBlock(long offsetFrom, byte[] buffer, int size) {
                if (listener != null)
                    return listener.onBlock(offsetFrom, buffer, size);
                return super.onBlock(offsetFrom, buffer, size);
            }
            @Override
            public int onHttpValid(int responseCode, long size){
                Log.i(TAG, "## II: onHttpValid: response code: " + responseCode + " content length: " + size);
                if (listener != null)
                    return listener.onHttpValid(responseCode, size);
                return super.onHttpValid(responseCode, size);
            }

            @Override
            public void onComplete(long totalSize, boolean error)
            {
                super.onComplete(totalSize, error);
                if (listener != null)
                    listener.onComplete(totalSize, error);
            }
        });
    }


    @DoNotOptimize
    public void stop()
    {
        if (handle <= 0)
            return;

        NetcoreBridge.stopHandle(handle);
    }

    @DoNotOptimize
    public int asyncPost(String url, byte[] content, int length, final INetcoreListener listener)
    {
        if (handle <= 0)
            return -1;

        return NetcoreBridge.asyncPost(handle, url, content, length, new HttpObserverHelper() {
            @Override
            public void onCompleted(int taskId, final int code, int offset, byte[] buffer) {
                // The body is decoded from offset to the end of the buffer with the platform
                // default charset, on the callback's own thread; only the listener call is posted.
                final String text = new String(buffer, offset, buffer.length - offset);
                Log.i(TAG, "## II: onCompleted: TaskID <" + taskId + "> Code(" + code + ") - " + text);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check sits inside run, so a null listener just makes the posted
                        // task do nothing.
                        if (listener != null)
                            listener.onReceiver(code, text);
                    }
                });
            }
        });
    }


    @DoNotOptimize
    public int asyncGet(String url)
    {
        if (handle <= 0)
            return -1;

        // The anonymous helper only calls super, so a GET response is only logged.
        return NetcoreBridge.asyncGet(handle, url, new HttpReceiverHelper() {
            @Override
            public void onHttpReceiver(int taskID, int responseCode, int offsetFrom, byte[] buffer) {
                super.onHttpReceiver(taskID, responseCode, offsetFrom, buffer);
            }
        });
    }

    @DoNotOptimize
    public boolean startHttpTask(int taskId)
    {
        return NetcoreBridge.startHttpTask(handle, taskId);
    }

    @DoNotOptimize
    public void stopHttpTask(int taskId)
    {
        NetcoreBridge.stopHttpTask(handle, taskId);
    }

    @DoNotOptimize
    public static NetcoreClient getInstance()
    {
        // InstanceHolder is initialised on the first getInstance call, and JVM class
        // initialisation guarantees a single construction even across threads.
        return InstanceHolder.INSTANCE;
    }


    private static class InstanceHolder
    {
        private static final NetcoreClient INSTANCE = new NetcoreClient();
    }


}
