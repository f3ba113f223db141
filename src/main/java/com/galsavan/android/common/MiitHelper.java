/*
 * Fetches three device ids through MdidSdkHelper once per process and hands them to an
 * AppIdsUpdater. The static getDeviceIds wraps a new helper around the caller's listener. The
 * instance getDeviceIds replays the cached ids when the state is READY. Otherwise, if it wins the
 * NOT_READY to READYING swap, it starts the SDK with this object as its IIdentifierListener.
 * OnSupport then stores the ids in the static references, marks the state READY and notifies the
 * listener of the helper that started the SDK. Calls that arrive while the state is READYING
 * return without any callback.
 */
package com.galsavan.android.common;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.galsavan.android.common.annotation.KeepIt;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@KeepIt
public class MiitHelper implements IIdentifierListener {
    private static final String TAG = MiitHelper.class.getSimpleName();

    /**
     * mReady moves from NOT_READY to READYING in getDeviceIds and from READYING to READY in
     * OnSupport; a start that fails, or an OnSupport without a supplier, moves it back to
     * NOT_READY, so the next getDeviceIds starts the SDK again.
     */
    private static final int MIIT_NOT_READY = -1;
    private static final int MIIT_READYING = 0;
    private static final int MIIT_READY = 1;

    /**
     * Shared by all helpers, so compareAndSet on it lets only one of several concurrent callers
     * start the SDK.
     */
    private static AtomicInteger mReady = new AtomicInteger(MIIT_NOT_READY);

    /**
     * Each cached id starts as the literal "unknown". OnSupport's compareAndSet compares against
     * that same interned instance by reference, so only the first delivered value replaces it.
     */
    private static AtomicReference<String> mOAID = new AtomicReference<String>("unknown");

    private static AtomicReference<String> mVAID = new AtomicReference<String>("unknown");

    private static AtomicReference<String> mAAID = new AtomicReference<String>("unknown");

    /**
     * Receives ids for this helper only; it may be null, and every callback checks it first.
     */
    private AppIdsUpdater mListener;

    @KeepIt
    public MiitHelper(AppIdsUpdater listener) {
        mListener = listener;
    }

    @KeepIt
    public static void getDeviceIds(Context context, AppIdsUpdater updater) {
        // The application context is what reaches the SDK, never the caller's own context object.
        try {
            (new MiitHelper(updater)).getDeviceIds(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
            // If starting threw, READYING is reset so a later call can retry; a state already
            // READY is left as it is.
            mReady.compareAndSet(MIIT_READYING, MIIT_NOT_READY);
        }
    }

    private int initSdk(Context context) {
        // Registers this helper as the listener that OnSupport is called on; getDeviceIds examines
        // the returned int code.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        // With no supplier nothing is reported to mListener, and only the state goes back to
        // NOT_READY.
        if (supplier != null) {
            String oaid = supplier.getOAID();
            String vaid = supplier.getVAID();
            String aaid = supplier.getAAID();
            mOAID.compareAndSet("unknown", oaid);
            mVAID.compareAndSet("unknown", vaid);
            mAAID.compareAndSet("unknown", aaid);
            // READY is set only if the state still holds READYING, so not after an error code has
            // already reset it to NOT_READY.
            mReady.compareAndSet(MIIT_READYING, MIIT_READY);
            // The ids are read and cached before the supplier is shut down.
            supplier.shutDown();
            if (mListener != null) {
                // The listener gets this call's raw values, which differ from the cached ones if
                // earlier values were already stored.
                mListener.OnIdsAvalid(oaid, vaid, aaid);
            }
        } else {
            mReady.compareAndSet(MIIT_READYING, MIIT_NOT_READY);
        }
    }

    @KeepIt
    public void getDeviceIds(Context context) {
        // compareAndSet with equal old and new values acts as an atomic read: it is true only when
        // the state is READY and leaves it unchanged.
        if (mReady.compareAndSet(MIIT_READY, MIIT_READY)) {
            if (mListener != null) {
                mListener.OnIdsAvalid(mOAID.get(), mVAID.get(), mAAID.get());
            }
            return;
        }

        // Only the caller that moves NOT_READY to READYING starts the SDK; any other caller falls
        // through and returns without a callback.
        if (mReady.compareAndSet(MIIT_NOT_READY, MIIT_READYING)) {
            long currentStartTime = System.currentTimeMillis();
            int initResult = initSdk(context);
            // Elapsed wall-clock milliseconds of the InitSdk call, logged below.
            long currentConsumeTime = System.currentTimeMillis() - currentStartTime;
            // Each listed return code reports three "unknown" ids to this listener; any other code
            // leaves reporting to OnSupport. The error codes also move the state back to NOT_READY.
            if (initResult == 1008612) {
                Log.e(TAG, "不支持的设备");
                if (mListener != null) {
                    mListener.OnIdsAvalid("unknown", "unknown", "unknown");
                }
                mReady.set(MIIT_NOT_READY);
            } else if (initResult == 1008613) {
                Log.e(TAG, "加载配置文件出错");
                if (mListener != null) {
                    mListener.OnIdsAvalid("unknown", "unknown", "unknown");
                }
                mReady.set(MIIT_NOT_READY);
            } else if (initResult == 1008611) {
                Log.e(TAG, "不支持的设备厂商");
                if (mListener != null) {
                    mListener.OnIdsAvalid("unknown", "unknown", "unknown");
                }
                mReady.set(MIIT_NOT_READY);
            } else if (initResult == 1008614) {
                Log.e(TAG, "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
                if (mListener != null) {
                    mListener.OnIdsAvalid("unknown", "unknown", "unknown");
                }
            } else if (initResult == 1008615) {
                Log.e(TAG, "反射调用出错");
                if (mListener != null) {
                    mListener.OnIdsAvalid("unknown", "unknown", "unknown");
                }
                mReady.set(MIIT_NOT_READY);
            }

            Log.d(getClass().getSimpleName(), "consume time:" + currentConsumeTime + "ms");
            Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(initResult));
        }
    }

    @KeepIt
    public interface AppIdsUpdater {
        void OnIdsAvalid(String oaid, String vaid, String aaid);
    }
}
