/*
 * Builds the device report form. The constructor puts the app, channel, type and version fields,
 * then copies the values LazyDevice returns at that moment, so a request built before those values
 * are known carries whatever LazyDevice gives then. describe returns a short summary of three of
 * the stored fields.
 */
package com.galsavan.android.fusion.network.request;

import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.utils.LazyDevice;

/**
 * stat/start: the device report (type 0 on start, 1 once the MIIT ids are known), with the
 * values LazyDevice holds when the request is built.
 */
public class StartStatRequest extends BaseRequest {

    public StartStatRequest(String appId, String appKey, String channelId, int type, String sdkVersionCode, String accessSdkVersionCode) {
        put("appid", appId);
        put("appkey", appKey);
        put("channelid", channelId);
        put("type", type + "");
        put("sdkversioncode", sdkVersionCode);
        put("accesssdkversioncode", accessSdkVersionCode);

        // LazyDevice is read only once, here; later changes to it never reach this request.
        LazyDevice device = LazyDevice.getInstance();
        put("installationid", device.getInstallationId());
        put("deviceuuid", device.getDeviceUUID());
        put("androidid", device.getAndroidId());
        put("deviceid", device.get(LazyDevice.DEVICE_ID));
        put("subscriberid", device.get(LazyDevice.SUBSCRIBER_ID));
        put("model", device.getDeviceModel());
        put("osversion", device.getAndroidOSVersion());
        put("sdkversion", device.getAndroidSDKVersion() + "");
        // The network type is read with FusionSDK's context, so this constructor needs
        // FusionSDK.getInstance() to be usable when it runs.
        put("networktype", device.getNetworkType(FusionSDK.getInstance().getContext()));
        put("oaid", device.getOAID());
        put("vaid", device.getVAID());
        put("aaid", device.getAAID());
        put("adfileid", device.getADFileId());
        put("adpackageid", device.getADPackageId());
        // Width and height are int pixel counts sent as decimal text.
        put("width", device.getWidthPixels() + "");
        put("height", device.getHeightPixels() + "");
    }

    /**
     * Reads the stored values back, for example "type=1 appid=1001 channelid=3"; all three are put
     * in the constructor, with null arguments stored as "".
     */
    public String describe() {
        return "type=" + get("type") + " appid=" + get("appid") + " channelid=" + get("channelid");
    }
}
