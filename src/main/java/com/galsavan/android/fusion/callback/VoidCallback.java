/*
 * Checks a response that carries only a status: code 1 is reported as success with a null payload,
 * and any other code goes to notifyErrorHappened with the server's msg.
 */
package com.galsavan.android.fusion.callback;

import android.os.Bundle;
import android.util.Log;

import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.response.CommonCallback;

import org.json.JSONObject;

public class VoidCallback extends CommonCallback<Void> {

    private static final String TAG = VoidCallback.class.getSimpleName();


    public VoidCallback(int sequenceNumber, Bundle extras, DisposeDataHandle handle) {
        super(sequenceNumber, extras, handle);
    }

    @Override
    protected void parseJson(int sequenceNumber, String responseJson) throws Exception {
        JSONObject root = new JSONObject(responseJson);
        int code = root.getInt("code");
        String msg = root.getString("msg");
        // The code and msg are logged on every response, before the success check.
        Log.i(TAG, "##F II: Error Description: " + msg + " Code (" + code + ")");

        final String SUCCESS = "1";
        boolean success = SUCCESS.equals(code + "");
        if (success) {
            // No data object is read, so a success response needs only code and msg.
            notifyDataChanged(null);
        } else {
            notifyErrorHappened(code, msg);
        }
    }

}
