/*
 * Static pass-through to NetcoreNativeWrapper. A handle obtained from createHandle is passed to
 * each other call, and destroyHandle ends it. Every method forwards its arguments unchanged except
 * the two transmission methods, which first check that the range array holds whole start/end pairs
 * and also pass the pair count.
 */
package com.sydevo.android.netcore;

public class NetcoreBridge
{
    public static long createHandle()
    {
        return NetcoreNativeWrapper.createHandle();
    }

    public static void destroyHandle(long hStruct)
    {
        NetcoreNativeWrapper.destroyHandle(hStruct);
    }

    public static boolean startHandle(long hStruct)
    {
        return NetcoreNativeWrapper.startHandle(hStruct);
    }

    public static void stopHandle(long hStruct)
    {
        NetcoreNativeWrapper.stopHandle(hStruct);
    }

    public static int startTransmission(long hStruct, String originURI, long[] range, HttpAdapterObserverHelper observerHelper)
    {
        // ranges come as start/end pairs
        if (range.length <= 0 || (range.length % 2) != 0)
            return -1;
        // The pair count is half the array length, e.g. {0, -1} gives 1 pair; an empty or
        // odd-length array returns -1 without any native call.
        return NetcoreNativeWrapper.startTransmission(hStruct, originURI, range, range.length / 2, observerHelper);
    }

    public static int asyncPost(long hStruct, String originURI, byte[] contentText, int length, HttpObserverHelper helper)
    {
        return NetcoreNativeWrapper.asyncPost(hStruct, originURI, contentText, length, helper);
    }

    public static int asyncGet(long hStruct, String originURI, HttpReceiverHelper helper)
    {
        return NetcoreNativeWrapper.asyncGet(hStruct, originURI, helper);
    }

    public static boolean startHttpTask(long hStruct, int taskID)
    {
        return NetcoreNativeWrapper.startHttpTask(hStruct, taskID);
    }

    public static void stopHttpTask(long hStruct, int taskID)
    {
        NetcoreNativeWrapper.stopHttpTask(hStruct, taskID);
    }

    public static int startTransmissionTask(long hStruct, String originURI, long[] ranges, HttpAdapterObserverHelper observerHelper)
    {
        // Same pair check as startTransmission, e.g. a 3-element array returns -1.
        if (ranges.length <= 0 || (ranges.length % 2) != 0)
            return -1;
        return NetcoreNativeWrapper.startTransmissionTask(hStruct, originURI, ranges, ranges.length / 2, observerHelper);
    }

}
