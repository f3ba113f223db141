/*
 * Answers a bridge call from a page with one JSON object of device identifiers and properties read
 * from the LazyDevice singleton. The FusionSDK context is passed to the lookups that need one.
 * Each string value goes through text, so a null becomes an empty string. The callback always runs
 * exactly once: with the JSON text when every lookup and put succeeds, or with an empty string if
 * any of them throws.
 */
package com.zaldevel.snipe.handlers;

import android.content.Context;

import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.utils.LazyDevice;
import com.zaldevel.jsbridge.JsCallback;
import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONObject;

/**
 * Replies the device values LazyDevice holds (as LazyDevice stores them; missing ones are ""):
 * androidId, deviceUUID, installationId, imei, imsi, model, osVersion, sdkVersion, networkType,
 * wifiMac, oaid, vaid, aaid, adFileId, adPackageId. The data is ignored.
 */
public class DeviceInfoHandler extends BridgeHandler {
    private static final String TAG = DeviceInfoHandler.class.getSimpleName();

    @Override
    public void handle(String data, JsCallback callback) {
        // Stays empty unless every put succeeds, so a page must treat "" as a failed call, not as
        // an object with missing keys.
        String response = "";
        try {
            Context context = FusionSDK.getInstance().getContext();
            LazyDevice device = LazyDevice.getInstance();
            JSONObject jObj = new JSONObject();
            jObj.put("androidId", text(device.getAndroidId()));
            jObj.put("deviceUUID", text(device.getDeviceUUID()));
            jObj.put("installationId", text(device.getInstallationId()));
            jObj.put("imei", text(device.getIMEI(context)));
            jObj.put("imsi", text(device.getIMSI(context)));
            jObj.put("model", text(device.getDeviceModel()));
            jObj.put("osVersion", text(device.getAndroidOSVersion()));
            // Put without text, so its JSON type is whatever getAndroidSDKVersion returns rather
            // than always a string.
            jObj.put("sdkVersion", device.getAndroidSDKVersion());
            jObj.put("networkType", text(device.getNetworkType(context)));
            jObj.put("wifiMac", text(device.getWifiMacAddress(context)));
            jObj.put("oaid", text(device.getOAID()));
            jObj.put("vaid", text(device.getVAID()));
            jObj.put("aaid", text(device.getAAID()));
            jObj.put("adFileId", text(device.getADFileId()));
            jObj.put("adPackageId", text(device.getADPackageId()));
            response = jObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onResult(response);
    }

    /**
     * Maps null to "" so the key still appears in the reply; JSONObject.put with a null value
     * removes the key instead.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }
}
