/*
 * Parses the zone response into a ZoneInfo holding a zone id and description, using the same
 * code-equals-1 success rule as the other callbacks.
 */
package com.galsavan.android.fusion.callback;

import android.os.Bundle;
import android.util.Log;

import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.response.CommonCallback;
import com.galsavan.android.fusion.network.model.ZoneInfo;
import com.galsavan.android.fusion.open.utils.FusionAider;

import org.json.JSONObject;

public class ZoneCallback extends CommonCallback<ZoneInfo> {

    private static final String TAG = ZoneCallback.class.getSimpleName();


    public ZoneCallback(int sequenceNumber, Bundle extras, DisposeDataHandle handle) {
        super(sequenceNumber, extras, handle);
    }

    @Override
    protected void parseJson(int sequenceNumber, String responseJson) throws Exception {
        JSONObject root = new JSONObject(responseJson);
        int code = root.getInt("code");
        String msg = root.getString("msg");
        // Unlike VoidCallback, the code and msg are logged only when FusionAider reports debug
        // mode.
        if (FusionAider.isDebugMode()) {
            Log.i(TAG, "##F II: Error Description: " + msg + " Code (" + code + ")");
        }

        final String SUCCESS = "1";
        boolean success = SUCCESS.equals(code + "");
        if (success) {
            ZoneInfo zoneInfo = new ZoneInfo();
            zoneInfo.setSuccess(success);
            zoneInfo.setCode(code);
            zoneInfo.setMsg(msg);
            // The data object itself is required, but zoneid and zonedesc are read with optString,
            // so missing keys become empty strings instead of failing the parse.
            JSONObject data = root.getJSONObject("data");
            zoneInfo.setZoneId(data.optString("zoneid", ""));
            zoneInfo.setZoneDesc(data.optString("zonedesc", ""));
            notifyDataChanged(zoneInfo);
        } else {
            notifyErrorHappened(code, msg);
        }
    }

}
