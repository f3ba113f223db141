/*
 * Builds the configure form from app, channel and version values passed as strings; the zone id
 * and description start empty.
 */
package com.galsavan.android.fusion.network.request;

/**
 * sdk/configure: asks the server for the zone of this app and channel.
 */
public class ConfigureRequest extends BaseRequest {

    public ConfigureRequest(String appId, String appKey, String channelId, String sdkVersionCode, String accessSdkVersionCode) {
        put("appid", appId);
        put("appkey", appKey);
        put("channelid", channelId);
        put("sdkversioncode", sdkVersionCode);
        put("accesssdkversioncode", accessSdkVersionCode);
        // Both zone fields are put here so they always hold their slots at the end, even if the
        // setters are never called; the setters only replace the values.
        put("zoneid", "");
        put("zonedesc", "");
    }

    /**
     * A null zone id is sent as "" because of put.
     */
    public void setZoneId(String zoneId) {
        put("zoneid", zoneId);
    }

    public void setZoneDesc(String zoneDesc) {
        put("zonedesc", zoneDesc);
    }
}
