/*
 * Shows the "tips" string from the page's JSON as a short Toast, using the context held by
 * FusionSDK. No result is sent back through the callback.
 */
package com.zaldevel.snipe.handlers;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galsavan.android.fusion.FusionSDK;
import com.zaldevel.jsbridge.JsCallback;
import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toast JavaScript Handler.
 */
public class TipsHandler extends BridgeHandler {
    private static final String TAG = TipsHandler.class.getSimpleName();

    @Override
    public void handle(String data, JsCallback callback) {
        Log.i(TAG, "Tips: " + Thread.currentThread().getName() + " | " + data);

        String tips = "";
        try {
            JSONObject jObj = new JSONObject(data);
            // getString throws when the payload is not JSON or has no "tips" key. The stack trace
            // is printed and tips stays "", so an empty toast is shown if a context exists.
            tips = jObj.getString("tips");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Context context = FusionSDK.getInstance().getContext();
        // Nothing is shown while the SDK has no context.
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), tips, Toast.LENGTH_SHORT).show();
        }
    }
}
