/*
 * Answers a bridge call with the screen metrics LazyDevice recorded, as one JSON object of
 * numbers. The callback always runs once: with the JSON text, or with an empty string if building
 * it throws.
 */
package com.zaldevel.snipe.handlers;

import com.galsavan.android.utils.LazyDevice;
import com.zaldevel.jsbridge.JsCallback;
import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONObject;

/**
 * Replies the display metrics LazyDevice recorded: widthPixels, heightPixels, density,
 * densityDpi, scaledDensity (0 before LazyDevice is initialized). The data is ignored.
 */
public class DisplayInfoHandler extends BridgeHandler {
    private static final String TAG = DisplayInfoHandler.class.getSimpleName();

    @Override
    public void handle(String data, JsCallback callback) {
        // Left empty when a getter or put throws, and the page then receives it in place of the
        // object.
        String response = "";
        try {
            LazyDevice device = LazyDevice.getInstance();
            JSONObject jObj = new JSONObject();
            jObj.put("widthPixels", device.getWidthPixels());
            jObj.put("heightPixels", device.getHeightPixels());
            jObj.put("density", device.getDensity());
            jObj.put("densityDpi", device.getDensityDpi());
            jObj.put("scaledDensity", device.getScaledDensity());
            response = jObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onResult(response);
    }
}
