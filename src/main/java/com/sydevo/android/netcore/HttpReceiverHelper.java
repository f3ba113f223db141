/*
 * Callback base for asyncGet; the default onHttpReceiver only logs the task ID, response code,
 * offset and buffer length.
 */
package com.sydevo.android.netcore;

import android.util.Log;

import com.facebook.soloader.DoNotOptimize;

public class HttpReceiverHelper
{
    public  static final String TAG = HttpReceiverHelper.class.getSimpleName();

    @DoNotOptimize
    public HttpReceiverHelper()
    {

    }

    @DoNotOptimize
    public void onHttpReceiver(int taskID, int responseCode, int offsetFrom, byte[] buffer)
    {
        // Reads buffer.length, so a null buffer here throws NullPointerException.
        Log.d(TAG, "## II: onHttpReceiver: " + taskID + "|" + responseCode + "|" + offsetFrom + "|" + buffer.length);
    }
}
