/*
 * Builds the auth form. The constructor puts the app, channel, auth code and version fields in a
 * fixed order, then appends any extras. getUrl returns the target chosen by the caller.
 */
package com.galsavan.android.fusion.network.request;

import java.util.Map;

/**
 * user/gettoken (or the configured auth URL): trades the platform login for a Fusion token.
 * The request carries the URL it is sent to; extra fields, when given, are sent as well.
 */
public class AuthRequest extends BaseRequest {

    /**
     * Kept outside the field map so the URL is never sent as a form field.
     */
    private final String url;

    public AuthRequest(int appId, String appKey, int channelId, String authCode, String sdkVersionCode,
                       String accessSdkVersionCode, String url, Map<String, String> extras) {
        this.url = url;
        // Ints become text by concatenation, so appId 1001 is sent as "1001".
        put("appid", appId + "");
        put("appkey", appKey);
        put("channelid", channelId + "");
        put("authcode", authCode);
        put("sdkversioncode", sdkVersionCode);
        put("accesssdkversioncode", accessSdkVersionCode);
        // A null map adds nothing. An extra whose key matches a standard field, such as appid,
        // overwrites that value, but the LinkedHashMap keeps the field in its first position.
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    public String getUrl() {
        return url;
    }
}
