/*
 * Copies the "content" field of a page call's JSON data to the clipboard and always replies with a
 * code. The context comes from FusionSDK, not from the activity, and the clipboard service is
 * taken from its application context.
 */
package com.zaldevel.snipe.handlers;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.galsavan.android.fusion.FusionSDK;
import com.zaldevel.jsbridge.JsCallback;
import com.zaldevel.snipe.BridgeHandler;

import org.json.JSONObject;

/**
 * Copies {"content":"text"} to the clipboard and replies {"code":0}, or {"code":-1} when the data
 * cannot be parsed or the SDK has no context yet.
 */
public class CopyToClipboardHandler extends BridgeHandler {
    private static final String TAG = CopyToClipboardHandler.class.getSimpleName();

    @Override
    public void handle(String data, JsCallback callback) {
        // Stays -1 unless the clip is set. Data that is not a JSON object throws and keeps -1, and
        // a missing "content" field copies "".
        int code = -1;

        try {
            JSONObject jObj = new JSONObject(data);
            String content = jObj.optString("content", "");

            Context context = FusionSDK.getInstance().getContext();
            // With no context, nothing is copied and the reply is {"code":-1}.
            if (context != null) {
                ClipboardManager cm = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("content", content));
                code = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The handler always replies, even on failure. If building the JSON fails, the reply is
        // empty text.
        String response = "";
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("code", code);
            response = jObj.toString();
        } catch (Exception e) {
        }
        callback.onResult(response);
    }
}
