/*
 * Parses the login response into a UserInfo and passes it to notifyDataChanged when code is
 * exactly 1; otherwise it forwards code and msg to notifyErrorHappened.
 */
package com.galsavan.android.fusion.callback;

import android.os.Bundle;

import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.response.CommonCallback;
import com.galsavan.android.fusion.network.model.UserInfo;

import org.json.JSONObject;

/**
 * 登录回调
 */
public class UserCallback extends CommonCallback<UserInfo> {

    public UserCallback(int sequenceNumber, Bundle extras, DisposeDataHandle handle) {
        super(sequenceNumber, extras, handle);
    }

    @Override
    protected void parseJson(int sequenceNumber, String responseJson) throws Exception {
        JSONObject root = new JSONObject(responseJson);
        int code = root.getInt("code");
        String msg = root.getString("msg");

        final String SUCCESS = "1";
        // Comparing the text of code with "1" accepts only the value 1.
        boolean success = SUCCESS.equals(code + "");
        if (success) {
            UserInfo userInfo = new UserInfo();
            userInfo.setSuccess(success);
            userInfo.setCode(code);
            userInfo.setMsg(msg);

            // Unlike the order response, every data field here is required. A missing ukey, token,
            // extension or any other key makes getString throw out of parseJson before any
            // notification is sent.
            JSONObject data = root.getJSONObject("data");
            userInfo.setUKey(data.getString("ukey"));
            userInfo.setSdkUserId(data.getString("sdkuserid"));
            userInfo.setSdkUserName(data.getString("sdkusername"));
            userInfo.setSdkNickName(data.getString("sdknickname"));
            userInfo.setToken(data.getString("token"));
            userInfo.setTime(data.getString("time"));
            userInfo.setExtension(data.getString("extension"));

            notifyDataChanged(userInfo);
        } else {
            notifyErrorHappened(code, msg);
        }
    }

}
