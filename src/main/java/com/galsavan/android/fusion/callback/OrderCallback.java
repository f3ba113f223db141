/*
 * Parses the order-creation response into an OrderInfo and passes it to notifyDataChanged, or
 * reports the server's code and msg through notifyErrorHappened. The mandatory fields are code,
 * msg, data, orderid and cporderid, and they are read with strict getters, so a missing one makes
 * parseJson throw. Every other field falls back to an empty string. The optional pay_notify_url is
 * not stored by itself but folded into the special parameters as fixed_pay_notify_url.
 */
package com.galsavan.android.fusion.callback;

import android.os.Bundle;
import android.text.TextUtils;

import com.galsavan.android.common.okhttp.listener.DisposeDataHandle;
import com.galsavan.android.common.okhttp.response.CommonCallback;
import com.galsavan.android.fusion.network.model.OrderInfo;

import org.json.JSONObject;

public class OrderCallback extends CommonCallback<OrderInfo> {

    private static final String TAG = OrderCallback.class.getSimpleName();


    public OrderCallback(int sequenceNumber, Bundle extras, DisposeDataHandle handle) {
        super(sequenceNumber, extras, handle);
    }

    @Override
    protected void parseJson(int sequenceNumber, String responseJson) throws Exception {
        JSONObject root = new JSONObject(responseJson);
        int code = root.getInt("code");
        String msg = root.getString("msg");

        final String SUCCESS = "1";
        // Success only when code is exactly 1: code 1 becomes "1" and matches, while 0, -1 or 2
        // take the error branch with the server's own code and msg.
        boolean success = SUCCESS.equals(code + "");
        if (success) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setSuccess(success);
            orderInfo.setCode(code);
            orderInfo.setMsg(msg);

            JSONObject data = root.getJSONObject("data");
            orderInfo.setOrderId(data.getString("orderid"));
            orderInfo.setCpOrderId(data.getString("cporderid"));

            if (data.has("ukey")) {
                orderInfo.setUKey(data.getString("ukey"));
            } else {
                orderInfo.setUKey("");
            }

            orderInfo.setTm(data.optString("tm", ""));

            // Stays empty unless the key is present, and whether it is empty decides below whether
            // the special parameters are rewritten.
            String payNotifyUrl = "";
            if (data.has("pay_notify_url")) {
                payNotifyUrl = data.getString("pay_notify_url");
            }

            if (data.has("spcialpara")) {
                String spcialPara = data.getString("spcialpara");
                // With a notify URL, spcialpara is parsed as a JSON object and the URL is added to
                // it. For example, {"a":1} with URL u becomes {"a":1,"fixed_pay_notify_url":"u"},
                // and an empty spcialpara starts from {}.
                if (!TextUtils.isEmpty(payNotifyUrl)) {
                    try {
                        JSONObject jsonObject = null;
                        if (TextUtils.isEmpty(spcialPara)) {
                            jsonObject = new JSONObject();
                        } else {
                            jsonObject = new JSONObject(spcialPara);
                        }

                        jsonObject.put("fixed_pay_notify_url", payNotifyUrl);
                        orderInfo.setSpecialPara(jsonObject.toString());
                    } catch (Exception e) {
                        // If spcialpara is not a JSON object the parse throws and the raw text is
                        // kept, without the notify URL.
                        orderInfo.setSpecialPara(spcialPara);
                    }
                } else {
                    orderInfo.setSpecialPara(spcialPara);
                }
            } else {
                // Without spcialpara, a non-empty URL yields a new object holding only
                // fixed_pay_notify_url; otherwise the special parameters are empty.
                if (!TextUtils.isEmpty(payNotifyUrl)) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("fixed_pay_notify_url", payNotifyUrl);
                        orderInfo.setSpecialPara(jsonObject.toString());
                    } catch (Exception e) {
                        orderInfo.setSpecialPara("");
                    }
                } else {
                    orderInfo.setSpecialPara("");
                }
            }

            if (data.has("signpara")) {
                orderInfo.setSignPara(data.getString("signpara"));
            } else {
                orderInfo.setSignPara("");
            }

            if (data.has("sign")) {
                orderInfo.setSign(data.getString("sign"));
            } else {
                orderInfo.setSign("");
            }

            if (data.has("ext")) {
                orderInfo.setExt(data.getString("ext"));
            } else {
                orderInfo.setExt("");
            }

            notifyDataChanged(orderInfo);
        } else {
            notifyErrorHappened(code, msg);
        }
    }

}
