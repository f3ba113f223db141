/*
 * Answers a bridge call with the game's Fusion identifiers and, only while the stored FusionToken
 * reports success, the session's uKey, token and extension. Nullable strings go through text so
 * their keys stay present as empty strings. Any exception leaves the reply as an empty string, and
 * the callback always runs once.
 */
package com.zaldevel.snipe.handlers;

import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.FusionToken;
import com.zaldevel.jsbridge.JsCallback;
import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONObject;

/**
 * Replies the game's Fusion parameters: appId, channelId, zoneId, zoneDesc, versionCode,
 * accessSdkVersionCode, and after a successful authorization uKey, token and extension. The app
 * key is a signing secret and is never given to a page. The data is ignored.
 */
public class FusionParametersHandler extends BridgeHandler {
    private static final String TAG = FusionParametersHandler.class.getSimpleName();

    @Override
    public void handle(String data, JsCallback callback) {
        String response = "";
        try {
            FusionSDK sdk = FusionSDK.getInstance();
            JSONObject jObj = new JSONObject();
            jObj.put("appId", sdk.getAppId());
            jObj.put("channelId", sdk.getChannelId());
            jObj.put("zoneId", text(sdk.getZoneId()));
            jObj.put("zoneDesc", text(sdk.getZoneDesc()));
            jObj.put("versionCode", text(sdk.getVersionCode()));
            jObj.put("accessSdkVersionCode", text(sdk.getAccessSdkVersionCode()));

            // Null before any authorization, while a failed one leaves a token whose isSuccess is
            // false; in both cases uKey, token and extension are left out, not sent empty.
            FusionToken token = sdk.getFusionToken();
            if (token != null && token.isSuccess()) {
                jObj.put("uKey", text(token.getUKey()));
                jObj.put("token", text(token.getToken()));
                jObj.put("extension", text(token.getExtension()));
            }
            response = jObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onResult(response);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
