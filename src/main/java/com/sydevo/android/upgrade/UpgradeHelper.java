package com.sydevo.android.upgrade;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galsavan.android.event.EventPublisher;
import com.galsavan.android.fusion.FusionSDK;
import com.sydevo.android.netcore.INetcoreListener;
import com.sydevo.android.netcore.NetcoreClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Asks the Fusion server (sdk/upgrade) whether a newer package exists. If so, the upgrade screen
 * takes over (the update is forced); otherwise, and on any failure, event 65283 tells the SDK that
 * the check is over.
 */
public class UpgradeHelper {
    private static final String TAG = UpgradeHelper.class.getSimpleName();

    private static final int EVENT_UPGRADE_FINISHED = 65283;

    public static void checkUpgrade(final Activity activity) {
        final AtomicBoolean finished = new AtomicBoolean(false);

        String url = FusionSDK.getApi("sdk/upgrade");
        if (TextUtils.isEmpty(url) || activity == null) {
            Log.w(TAG, "##F WW: upgrade check skipped (no server or activity)");
            finish(finished);
            return;
        }

        byte[] body = form(activity).getBytes(StandardCharsets.UTF_8);

        FusionSDK.startNetcore();
        int taskId = NetcoreClient.getInstance().asyncPost(url, body, body.length, new INetcoreListener() {
            @Override
            public void onReceiver(int code, String text) {
                final DownloadInfo info = parse(code, text);
                if (info == null || activity.isFinishing()) {
                    finish(finished);
                    return;
                }

                Log.i(TAG, "##F II: newer package: " + info.getLabel() + " " + info.getUrl());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new UpgradeDialog(activity, info).show();
                    }
                });
            }
        });

        if (taskId < 0) {
            Log.w(TAG, "##F WW: upgrade check not sent");
            finish(finished);
        }
    }

    private static void finish(AtomicBoolean finished) {
        if (finished.compareAndSet(false, true)) {
            EventPublisher.getDefault().publish(EVENT_UPGRADE_FINISHED, "");
        }
    }

    private static String form(Activity activity) {
        String packageName = activity.getPackageName();
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "##F WW: no package info for " + packageName);
        }

        return "appid=" + encode(String.valueOf(FusionSDK.getInstance().getAppId()))
                + "&channelid=" + encode(String.valueOf(FusionSDK.getInstance().getChannelId()))
                + "&packagename=" + encode(packageName)
                + "&versioncode=" + encode(String.valueOf(versionCode));
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The newer package described by the answer {"code":1,"msg":"","data":{...}}; null when there is
     * none or the answer is not a success.
     */
    private static DownloadInfo parse(int code, String text) {
        if (code != HttpURLConnection.HTTP_OK || TextUtils.isEmpty(text)) {
            Log.w(TAG, "##F WW: upgrade check failed: " + code);
            return null;
        }

        try {
            JSONObject answer = new JSONObject(text);
            if (answer.optInt("code", -1) != 1) {
                Log.w(TAG, "##F WW: upgrade check refused: " + answer.optString("msg"));
                return null;
            }

            JSONObject data = answer.optJSONObject("data");
            if (data == null || data.isNull("url") || TextUtils.isEmpty(data.optString("url"))) {
                Log.i(TAG, "##F II: no newer package");
                return null;
            }

            return new DownloadInfo(data.optString("url"), data.optString("label"), data.optLong("fileSize"),
                    data.optString("fileHash"), data.optString("headHash"), data.optString("tailHash"));
        } catch (JSONException e) {
            Log.w(TAG, "##F WW: upgrade answer is not JSON");
            return null;
        }
    }
}
