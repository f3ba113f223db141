/*
 * Handles the server-time response. transform turns the raw body into JSON text, DES-decrypting it
 * when it is not already JSON, and parseJson then emits a TimeInfo carrying the time value.
 */
package com.galsavan.android.fusion.callback;

import android.os.Bundle;
import android.text.TextUtils;

import com.galsavan.android.base.crypto.CipherDES;
import com.galsavan.android.common.JsonChecker;
import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.response.CommonCallback;
import com.galsavan.android.fusion.network.crypto.CipherKeys;
import com.galsavan.android.fusion.network.model.TimeInfo;

import org.json.JSONObject;

/**
 * 时间请求回调
 */
public class TimeCallback extends CommonCallback<TimeInfo> {

    public TimeCallback(int sequenceNumber, Bundle extras, DisposeDataHandle handle) {
        super(sequenceNumber, extras, handle);
    }

    @Override
    protected void parseJson(int sequenceNumber, String responseJson) throws Exception {
        JSONObject root = new JSONObject(responseJson);
        // This response has no code or msg, so the presence of the time key alone marks success.
        // Code 1 and an empty msg are then filled in, as on the other callbacks' success path.
        boolean success = root.has("time");
        if (success) {
            TimeInfo timeInfo = new TimeInfo();
            timeInfo.setSuccess(success);
            timeInfo.setCode(1);
            timeInfo.setMsg("");
            timeInfo.setTime(root.getLong("time"));
            notifyDataChanged(timeInfo);
        } else {
            // Without a time key the error is always code -1 with the text error.
            notifyErrorHappened(-1, "error");
        }
    }

    @Override
    protected String transform(String responseOrigin) {
        String responseDecoded = "";
        if (TextUtils.isEmpty(responseOrigin)) {
            responseDecoded = "";
        } else {
            // 非JSON响应先进行DES解密
            if (!JsonChecker.isJsonString(responseOrigin)) {
                responseDecoded = CipherDES.decrypt(responseOrigin, CipherKeys.KEY, CipherKeys.IV);
            } else {
                responseDecoded = responseOrigin;
            }

            // A decryption that yields null or empty text is normalised to "", the same result as
            // an empty response.
            if (TextUtils.isEmpty(responseDecoded)) {
                responseDecoded = "";
            }
        }
        return responseDecoded;
    }

}
