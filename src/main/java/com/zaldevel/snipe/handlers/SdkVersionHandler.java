/*
 * Answers a bridge call with one JSON object holding the SDK's own version code and name, read
 * statically, and the access SDK version code from the instance. On any exception the callback
 * gets an empty string instead.
 */
package com.zaldevel.snipe.handlers;

import com.galsavan.android.fusion.FusionSDK;
import com.zaldevel.jsbridge.JsCallback;
import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONObject;

/**
 * Replies {"versionCode", "versionName", "accessSdkVersionCode"} of the Fusion SDK; the data is
 * ignored.
 */
public class SdkVersionHandler extends BridgeHandler {
    private static final String TAG = SdkVersionHandler.class.getSimpleName();

    @Override
    public void handle(String data, JsCallback callback) {
        String response = "";
        try {
            String accessSdkVersionCode = FusionSDK.getInstance().getAccessSdkVersionCode();
            JSONObject jObj = new JSONObject();
            jObj.put("versionCode", FusionSDK.versionCode());
            jObj.put("versionName", FusionSDK.versionName());
            // A null access version is sent as "" so the key is never dropped from the object.
            jObj.put("accessSdkVersionCode", accessSdkVersionCode == null ? "" : accessSdkVersionCode);
            response = jObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onResult(response);
    }
}
