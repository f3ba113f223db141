// Stand-in for Tencent XG push's com.tencent.android.tpush.XGPushManager: registration answers on the
// main looper with a device token made from the access id and the account (no push server here).
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class XGPushManager {
    public static void registerPush(final Context context, final String account, final XGIOperateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                long accessId = XGPushConfig.getAccessId(context);
                String key = XGPushConfig.getAccessKey(context);
                if (accessId <= 0 || key == null) {
                    callback.onFail(account, -1, "access id/key not set");
                    return;
                }
                // Equal access id and account always give the same token, while XG push gets its
                // token from its server.
                String seed = accessId + ":" + (account == null ? "" : account);
                String token = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                if (XGPushConfig.isDebug()) {
                    Log.d("XGPushManager", "registered " + account + " -> " + token);
                }
                callback.onSuccess(token, 0);
            }
        });
    }
}
